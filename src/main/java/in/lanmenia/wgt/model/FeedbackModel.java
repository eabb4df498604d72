/*
 * Holds one feedback entry as five strings behind getters and setters, read back exactly as set
 * and null until set.
 */
package in.lanmenia.wgt.model;

/**
 * One feedback that the student sent.
 */
public class FeedbackModel {
    String id;
    /**
     * The date is text, so ordering entries by it needs parsing; status is also free text, not a
     * fixed set of values.
     */
    String date;
    String category;
    String message;
    String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
