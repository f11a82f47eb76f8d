package dk.velberel.commonmodules.logincomponent.api;

import android.app.Application;
import android.content.Context;

/**
 * Application that keeps its context, so the component's static helpers can reach it.
 */
public class LoginApplicationContext extends Application {
    /**
     * Null until the Application's onCreate has run.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }
}
