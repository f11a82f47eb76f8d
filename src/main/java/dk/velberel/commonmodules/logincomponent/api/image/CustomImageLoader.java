/*
 * Volley ImageLoader subclass that adds nothing and passes its request queue and image cache
 * straight to ImageLoader.
 */
package dk.velberel.commonmodules.logincomponent.api.image;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

/**
 * The component's image loader.
 */
public class CustomImageLoader extends ImageLoader {
    public CustomImageLoader(RequestQueue queue, ImageCache imageCache) {
        super(queue, imageCache);
    }
}
