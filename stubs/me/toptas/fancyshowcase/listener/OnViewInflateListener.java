/*
 * Stand-in for FancyShowCaseView's listener (me.toptas.fancyshowcase), which no reachable registry
 * serves: called with the showcase's custom view once it is inflated.
 */
package me.toptas.fancyshowcase.listener;

import android.view.View;

public interface OnViewInflateListener {
    void onViewInflated(View view);
}
