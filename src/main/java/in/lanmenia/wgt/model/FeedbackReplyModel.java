package in.lanmenia.wgt.model;

/**
 * One message of a feedback thread; by is "-" for the student's own.
 */
public class FeedbackReplyModel {
    String date;
    String message;
    String by;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getBy() {
        return by;
    }

    public void setBy(String by) {
        this.by = by;
    }
}
