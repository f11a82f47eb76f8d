/*
 * Pairs a view to focus on with a list of content entries. Both are fixed at construction and
 * returned exactly as given.
 */
package dk.velberel.commonmodules.logincomponent.models.overlay;

import android.view.View;

import java.util.List;

public class HighlightPage {

    private View focusView;
    private List<HighlightPageContent> contents;

    public HighlightPage(View focusView, List<HighlightPageContent> contents) {
        this.focusView = focusView;
        this.contents = contents;
    }

    public View getFocusView() {
        return focusView;
    }

    public List<HighlightPageContent> getContents() {
        return contents;
    }

}
