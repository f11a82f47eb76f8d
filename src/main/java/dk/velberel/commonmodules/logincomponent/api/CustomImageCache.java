package dk.velberel.commonmodules.logincomponent.api;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import dk.velberel.commonmodules.logincomponent.KeyVariables;
import dk.velberel.commonmodules.logincomponent.api.image.DiskLruImageCache;

/**
 * Image cache for the ImageLoader: an in-memory LruCache backed by a disk cache.
 * Disk entries are keyed by the hash code of the url.
 */
public class CustomImageCache implements ImageLoader.ImageCache {

    private final LruCache<String, Bitmap> mCache;
    private final DiskLruImageCache mDiskCache;
    private final int cacheSize;
    private final int diskCacheSize;


    public CustomImageCache(int cacheSize, int diskCacheSize) {
        this.cacheSize = cacheSize;
        this.diskCacheSize = diskCacheSize;

        // Each bitmap counts with its size in bytes, so cacheSize caps the bytes held in memory.
        mCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };

        mDiskCache = new DiskLruImageCache(LoginApplicationContext.getAppContext(), KeyVariables.CACHE_UTIL_KEY, diskCacheSize);

    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        mCache.put(url, bitmap);
        // Disk keys are the url's hash code as a decimal string, so two urls with equal hashes
        // share one disk entry.
        mDiskCache.put("" + url.hashCode(), bitmap);
    }

    @Override
    public Bitmap getBitmap(String url) {
        // A memory miss falls through to disk; a disk hit is returned without being put back into
        // memory.
        if(mCache.get(url)!=null){
            return mCache.get(url);
        }else{
            return mDiskCache.getBitmap("" + url.hashCode());
        }
    }

    /**
     * Removes from both layers so a later getBitmap cannot return the stale disk copy.
     */
    public void removeUrl(String url) {
        mCache.remove(url);
        mDiskCache.remove("" + url.hashCode());
    }
}
