// Stand-in for the JPush SDK: a notification as the push receiver is handed it.
package cn.jpush.android.api;

/**
 * Only four of the SDK message's fields exist here.
 */
public class NotificationMessage {
    public String msgId;
    public String notificationTitle;
    public String notificationContent;
    /** The message's extras, as JSON. */
    public String notificationExtras;
}
