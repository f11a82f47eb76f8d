/*
 * Checks profile image handling. A RoundedNetworkImageView fetches a PNG through the singleton's
 * image loader. CustomImageCache keeps bitmaps in a memory tier limited in bytes, backed by a disk
 * tier. Without an image, the view falls back to drawing initials on a coloured circle. The last
 * test opens the login activity through TestApi and inspects the first page of its pager.
 */
package dk.velberel.commonmodules.logincomponent.api.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;

import dk.velberel.commonmodules.logincomponent.R;
import dk.velberel.commonmodules.logincomponent.TestApi;
import dk.velberel.commonmodules.logincomponent.api.CustomImageCache;
import dk.velberel.commonmodules.logincomponent.api.LoginVolleySingleton;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileImagesTest {

    @Test
    public void profileImageLoadsAndIsCachedInMemoryAndOnDisk() throws Exception {
        TestApi.setAppMeta();
        final RoundedNetworkImageView view = new RoundedNetworkImageView(RuntimeEnvironment.getApplication());
        String url = TestApi.baseUrl() + "/images/11.png";
        view.setImageUrl(url, LoginVolleySingleton.getInstance().getImageLoader());
        // Laying out at 120 by 120 gives the view a size; the test then waits until a drawable has
        // been set.
        view.layout(0, 0, 120, 120);
        TestApi.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getDrawable() != null;
            }
        });
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();

        // The memory budget is exactly one bitmap's byte count, and the second argument gives one
        // megabyte for the disk tier.
        CustomImageCache cache = new CustomImageCache(bitmap.getByteCount(), 1024 * 1024);
        cache.putBitmap(url, bitmap);
        assertSame(bitmap, cache.getBitmap(url));
        // a second bitmap passes the memory budget in bytes, so the first comes back from disk
        cache.putBitmap(url + "?copy", bitmap);
        // A different object means the first bitmap was evicted from memory and rebuilt from its
        // disk copy.
        assertNotSame(bitmap, cache.getBitmap(url));
        // A new cache with only a 10-byte memory budget still finds the image, so the disk copy
        // outlives the cache object that wrote it.
        assertNotNull(new CustomImageCache(10, 1024 * 1024).getBitmap(url));
        // removeUrl clears both tiers, so neither this cache nor a new one finds the image
        // afterwards.
        cache.removeUrl(url);
        assertNull(cache.getBitmap(url));
        assertNull(new CustomImageCache(10, 1024 * 1024).getBitmap(url));
    }

    @Test
    public void withoutImageTheInitialsAreDrawnOnTheDefaultColour() {
        RoundedNetworkImageView view = new RoundedNetworkImageView(RuntimeEnvironment.getApplication());
        view.setInitials("AH");
        view.setDefaultImageColour(Color.RED);
        view.layout(0, 0, 120, 120);
        // The recording canvas keeps the text drawn and the circle's colour, so drawing can be
        // checked without reading pixels.
        TestApi.RecordingCanvas canvas = new TestApi.RecordingCanvas();
        view.draw(canvas);
        assertEquals("AH", canvas.text);
        assertEquals(Color.RED, canvas.circleColour);
    }

    @Test
    public void newUserPageShowsTheDefaultImage() throws Exception {
        ViewPager pager = TestApi.loginActivity().get().findViewById(R.id.login_component_view_pager);
        View image = pager.getChildAt(0).findViewById(R.id.pagerImageView);
        // The first page is expected to show the default user icon, identified by the resource id
        // its drawable was created from.
        assertEquals(R.drawable.user_representaton_icon, shadowOf(((RoundedNetworkImageView) image).getDrawable()).getCreatedFromResId());
    }
}
