/*
 * Shared helpers for the Robolectric tests. baseUrl starts the login API server on first use and
 * reuses it afterwards, and loginActivity launches LoginActivity with that URL and the app meta in
 * its Intent. await pumps the main looper until a condition holds. Result records a
 * NetworkListener's outcome and uses await to wait for it, and RecordingCanvas captures what a
 * view draws.
 */
package dk.velberel.commonmodules.logincomponent;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Looper;

import dk.velberel.commonmodules.logincomponent.activities.LoginActivity;
import dk.velberel.commonmodules.logincomponent.api.LoginVolleySingleton;
import dk.velberel.commonmodules.logincomponent.api.NetworkListener;

import java.io.IOException;
import java.util.concurrent.Callable;

import loginapi.LoginApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helpers: the login API stand-in on a free port, the app meta, and waiting for Volley.
 */
public class TestApi {
    public static final String APP_META = "{\"platform\":\"android\",\"app\":\"photo\",\"v\":\"1.0.135\",\"language\":\"da\"}";
    /**
     * Static, so one server serves all the tests in the JVM.
     */
    private static LoginApiServer server;

    public static String baseUrl() throws IOException {
        if (server == null) {
            // Port 0 asks the system for any free port.
            server = LoginApiServer.start(0);
        }
        return server.getBaseUrl();
    }

    /** The app meta as the host app sets it before it uses the component. */
    public static void setAppMeta() {
        LoginVolleySingleton.getInstance().setAppMeta(APP_META);
    }

    public static ActivityController<LoginActivity> loginActivity() throws IOException {
        // The same two extras that LoginActivity reads in onCreate.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra(KeyVariables.BASE_API_URL_KEY, baseUrl())
                .putExtra(KeyVariables.APP_META, APP_META);
        // setup runs create, start and resume, so the screen is ready when returned.
        return Robolectric.buildActivity(LoginActivity.class, intent).setup();
    }

    /** Runs the main looper, where Volley delivers, until the condition holds (10 s at most). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Each round runs queued main-looper work, then sleeps 20 ms so Volley's threads can
        // progress; 500 rounds of 20 ms set the bound.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a timeout fails with "timed out".
        assertTrue("timed out", condition.call());
    }

    /** Keeps what a view draws: the clip path, the circle's colour and the texts. */
    public static class RecordingCanvas extends Canvas {
        public Path clip;
        public int circleColour;
        public String text;

        public RecordingCanvas() {
            // Backed by a real 200 by 200 bitmap so the super calls have something to draw on.
            super(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        }

        @Override
        public boolean clipPath(Path path) {
            clip = path;
            // Records the path and still clips, unlike the two methods below, which only record.
            return super.clipPath(path);
        }

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            // Only the colour of the last circle drawn is kept.
            circleColour = paint.getColor();
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            this.text = text;
        }
    }

    /** Keeps what a NetworkListener was told. */
    public static class Result<T> implements NetworkListener<T> {
        public T response;
        public String error;
        /**
         * Stays -1 until onError runs, so a test can tell "no status" from a real one.
         */
        public int status = -1;
        /**
         * Set by either callback; await waits on it.
         */
        public boolean done;

        @Override
        public void acceptResponse(T response) {
            this.response = response;
            done = true;
        }

        @Override
        public void onError(String errorMessage, int responseStatusCode) {
            error = errorMessage;
            status = responseStatusCode;
            done = true;
        }

        public Result<T> await() throws Exception {
            TestApi.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return done;
                }
            });
            return this;
        }
    }
}
