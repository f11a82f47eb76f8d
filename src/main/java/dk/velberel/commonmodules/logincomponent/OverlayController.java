/*
 * Plays a guided overlay tour, one showcase screen per HighlightPage, queued in list order. Each
 * screen uses a custom layout with a title, an explanation and a next button. A page with a focus
 * view highlights that view and closes on its first next click. A page without one steps through
 * its content entries before closing. The queue and a shared exit animation tie the screens
 * together: closing one lets the queue show the next, and the animation's end removes the finished
 * view.
 */
package dk.velberel.commonmodules.logincomponent;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import dk.velberel.commonmodules.logincomponent.models.overlay.HighlightPage;
import dk.velberel.commonmodules.logincomponent.utils.ViewUtils;

import java.util.List;

import me.toptas.fancyshowcase.FancyShowCaseQueue;
import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.listener.OnViewInflateListener;

import org.jetbrains.annotations.NotNull;

public class OverlayController {
    private List<HighlightPage> highlightPages;
    private Activity context;

    public OverlayController(Activity context, List<HighlightPage> highlightPages) {
        this.context = context;
        this.highlightPages = highlightPages;
    }

    public void showOverlay() {
        // Declared final because the click and animation listeners capture it to reach the screen
        // now showing.
        final FancyShowCaseQueue mQueue = new FancyShowCaseQueue();
        // One Animation instance is shared by every screen, so the listener set on it in each loop
        // pass replaces the previous one; all of them do the same thing.
        Animation noAnimation = AnimationUtils.loadAnimation(context, R.anim.no_animation);

        for (final HighlightPage highlightPage : highlightPages) {
            FancyShowCaseView.Builder builder = new FancyShowCaseView.Builder(context);

            // Without a focus view the screen shows no highlighted target.
            if (highlightPage.getFocusView() != null) {
                builder.focusOn(highlightPage.getFocusView());
            }
            builder.exitAnimation(noAnimation);
            builder.customView(R.layout.overlay_layout, new OnViewInflateListener() {
                @Override
                public void onViewInflated(@NotNull View view) {
                    // Single-element array so the click listener can advance a counter captured
                    // from this scope; it restarts at 0 each time the view inflates.
                    final int[] index = new int[]{0};
                    final TextView title = view.findViewById(R.id.overlay_messsage_title);
                    // The page needs at least one content entry, since entry 0 is read
                    // unconditionally.
                    title.setText(highlightPage.getContents().get(index[0]).getTextTitle());
                    final TextView message = view.findViewById(R.id.overlay_messsage_text);
                    message.setText(highlightPage.getContents().get(index[0]).getTextExplanation());
                    final TextView nextButton = view.findViewById(R.id.overlay_button_next);
                    nextButton.setText(highlightPage.getContents().get(index[0]).getTextButton());
                    ViewUtils.setDrawableColor(nextButton.getBackground(), context.getResources().getColor(R.color.colorPrimary));


                    // Focused pages show only their first content entry; any further entries are
                    // not shown.
                    if (highlightPage.getFocusView() != null) {
                        nextButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mQueue.getCurrent().hide();
                            }
                        });
                    } else {

                        nextButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // For example, with three entries the first two clicks show
                                // entries 1 and 2, and the third click makes index 3, which is not
                                // below size 3, so the screen closes.
                                index[0]++;
                                if (index[0] < highlightPage.getContents().size()) {
                                    title.setText(highlightPage.getContents().get(index[0]).getTextTitle());
                                    message.setText(highlightPage.getContents().get(index[0]).getTextExplanation());
                                    nextButton.setText(highlightPage.getContents().get(index[0]).getTextButton());

                                } else {
                                    mQueue.getCurrent().hide();
                                }
                            }
                        });

                    }
                }
            }).closeOnTouch(false);

            // Building before the listener is attached works because the animation object is
            // shared by reference.
            FancyShowCaseView showCaseView = builder.build();
            noAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Detaches the finished screen's view once its instant exit animation ends.
                    mQueue.getCurrent().removeView();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mQueue.add(showCaseView);

        }
        // Shows only the first screen; each hide lets the queue move on.
        mQueue.show();
    }
}
