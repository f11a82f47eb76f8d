package dk.velberel.commonmodules.logincomponent.utils.listeners;

/**
 * Sends notifications on layout changes for ViewPagerIndicator to change the Indicators
 */
public interface LayoutListener {
    /**
     * Listener that receives messages whenever the layoutView has changed views
     * @param layoutSender object that sends the message
     */
    void setLayoutSender(LayoutSender layoutSender);
}
