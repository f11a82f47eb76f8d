/*
 * Holds the texts for one highlight entry. The explanation and button text come from the
 * constructor, and the optional title stays null until it is set. The explanation has no setter,
 * so it never changes after construction.
 */
package dk.velberel.commonmodules.logincomponent.models.overlay;

public class HighlightPageContent {

    private String textTitle; // optional
    private String textExplanation;
    private String textButton;

    public HighlightPageContent(String textExplanation, String textButton) {
        this.textExplanation = textExplanation;
        this.textButton = textButton;
    }

    public String getTextExplanation() {
        return textExplanation;
    }

    public String getTextTitle() {
        return textTitle;
    }

    public void setTextTitle(String textTitle) {
        this.textTitle = textTitle;
    }

    public String getTextButton() {
        return textButton;
    }

    public void setTextButton(String textButton) {
        this.textButton = textButton;
    }
}
