/*
 * Stand-in for FancyShowCaseView (me.toptas.fancyshowcase), which no reachable registry serves: a
 * dimmed full-screen overlay over the activity holding the custom view. Highlighting the focused
 * view is a renderer's work and is not drawn.
 */
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import me.toptas.fancyshowcase.listener.OnViewInflateListener;

public class FancyShowCaseView extends FrameLayout {
    private final Activity activity;
    private int customViewRes;
    private OnViewInflateListener viewInflateListener;
    private Animation exitAnimation;
    private FancyShowCaseQueue queue;

    private FancyShowCaseView(Activity activity) {
        super(activity);
        this.activity = activity;
        setBackgroundColor(Color.argb(0xB0, 0, 0, 0));
        setClickable(true);
    }

    void show(FancyShowCaseQueue queue) {
        this.queue = queue;
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        root.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        View customView = LayoutInflater.from(activity).inflate(customViewRes, this, false);
        addView(customView);
        if (viewInflateListener != null) {
            viewInflateListener.onViewInflated(customView);
        }
    }

    /**
     * Runs the exit animation, whose listener is expected to call removeView(); without one the
     * view is removed at once.
     */
    public void hide() {
        if (exitAnimation != null) {
            startAnimation(exitAnimation);
        } else {
            removeView();
        }
    }

    /**
     * Takes the showcase off the screen and shows the queue's next.
     */
    public void removeView() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
            if (queue != null) {
                queue.show();
            }
        }
    }

    public static class Builder {
        private final FancyShowCaseView view;

        public Builder(Activity activity) {
            view = new FancyShowCaseView(activity);
        }

        /**
         * The view is ignored here; the library cuts it out of the dim overlay.
         */
        public Builder focusOn(View focusView) {
            return this;
        }

        public Builder exitAnimation(Animation exitAnimation) {
            view.exitAnimation = exitAnimation;
            return this;
        }

        public Builder customView(int layoutResource, OnViewInflateListener listener) {
            view.customViewRes = layoutResource;
            view.viewInflateListener = listener;
            return this;
        }

        /**
         * Touches do nothing unless this is set true; the library closes on touch by default.
         */
        public Builder closeOnTouch(boolean closeOnTouch) {
            view.setOnClickListener(closeOnTouch ? new OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.hide();
                }
            } : null);
            return this;
        }

        public FancyShowCaseView build() {
            return view;
        }
    }
}
