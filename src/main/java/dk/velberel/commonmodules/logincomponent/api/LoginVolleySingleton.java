/*
 * Holds the login module's shared state, created on the first getInstance call. That state is one
 * Volley queue, an image loader backed by a memory-and-disk CustomImageCache, and the app metadata
 * that carries the session token. The handles class queues every request here and writes tokens
 * through setToken. The metadata arrives as JSON through setAppMeta. Until then, setToken discards
 * tokens, getToken returns an empty string, and the JSON getter returns an empty string too.
 */
package dk.velberel.commonmodules.logincomponent.api;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import dk.velberel.commonmodules.logincomponent.api.image.CustomImageLoader;
import dk.velberel.commonmodules.logincomponent.models.login.AppMetaModel;

public class LoginVolleySingleton {

    private RequestQueue requestQueue;
    private static LoginVolleySingleton instance;
    private CustomImageLoader imageLoader;
    /**
     * 32 MB and 200 MB: 33,554,432 and 209,715,200 bytes, in memory and on disk.
     */
    private final int cacheSize = 32 * 1024 * 1024;
    private final int diskCacheSize = 200*1024*1024;

    private final CustomImageCache customCache;
    private AppMetaModel appMeta;


    private LoginVolleySingleton() {
        requestQueue = Volley.newRequestQueue(LoginApplicationContext.getAppContext());

        customCache = new CustomImageCache(cacheSize, diskCacheSize);
        imageLoader = new CustomImageLoader(this.requestQueue, customCache);
        imageLoader.setBatchedResponseDelay(0);
    }

    /**
     * The first call builds the queue and both caches, which needs LoginApplicationContext to
     * already hold a context.
     */
    public static LoginVolleySingleton getInstance() {
        if (instance == null) {
            instance = new LoginVolleySingleton();
        }
        return instance;
    }

    public CustomImageLoader getImageLoader() {
        return imageLoader;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public void setToken(String token) {
        if (appMeta != null) {
            appMeta.setToken(token);
        }
    }

    public String getToken() {
        if (appMeta != null) {
            return appMeta.getToken();
        } else {
            return "";
        }

    }

    public AppMetaModel getAppMeta() {
        return appMeta;
    }

    public String getAppMetaDataModelAsJsonString() {
        if (this.appMeta != null) {
            Gson gson = new Gson();
            return gson.toJson(appMeta);
        } else {
            return "";
        }
    }

    public void setAppMeta(String appMetaJsonString) {
        Gson gson = new Gson();
        // This replaces the whole metadata object, including any stored token. A null or empty
        // string makes Gson return null, which puts the holder back in its unset state.
        appMeta = gson.fromJson(appMetaJsonString,AppMetaModel.class);
    }
}
