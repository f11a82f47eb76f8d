/*
 * Stand-in for FancyShowCaseView's queue (me.toptas.fancyshowcase), which no reachable registry
 * serves: shows its showcases one after another, the next once the current is removed.
 */
package me.toptas.fancyshowcase;

import java.util.LinkedList;
import java.util.Queue;

public class FancyShowCaseQueue {
    private final Queue<FancyShowCaseView> queue = new LinkedList<>();
    private FancyShowCaseView current;

    public FancyShowCaseQueue add(FancyShowCaseView showCaseView) {
        queue.add(showCaseView);
        return this;
    }

    public void show() {
        current = queue.poll();
        if (current != null) {
            current.show(this);
        }
    }

    public FancyShowCaseView getCurrent() {
        return current;
    }
}
