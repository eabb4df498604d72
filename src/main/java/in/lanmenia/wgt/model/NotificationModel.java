/*
 * Holds one notification as four strings, plus a boolean check flag that the list screen can
 * toggle independently of the notification's content.
 */
package in.lanmenia.wgt.model;

/**
 * One stored notification, with the check state of the list.
 */
public class NotificationModel {
    /**
     * Defaults to false and is independent of the other fields, so toggling it changes nothing
     * about the stored message.
     */
    boolean checked;
    String id;
    String message;
    String title;
    String date;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
