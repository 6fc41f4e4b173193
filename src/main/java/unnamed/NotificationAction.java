/*
 * Plain holder for a notification's texts and the callbacks to run when it is clicked, dismissed
 * or expires.
 */
package unnamed;

public class NotificationAction {
    public String message;
    public String title;
    public String subtitle;
    public String summary;
    public String ticker;

    public Runnable onClick;
    public Runnable onDismiss;
    public Runnable onExpire;
}
