package dk.velberel.commonmodules.logincomponent.utils.listeners;

/**
 * Sends notifications on layout changes for ViewPagerIndicator
 */
public interface LayoutSender {
    /**
     * Sends notification to receiver of layout change
     */
    void onLayoutChange();
}
