/*
 * Holds one batch as seven strings, each with a getter and a setter. Nothing is parsed or
 * validated, so dates and times come back exactly as they were stored.
 */
package in.lanmenia.wgt.model;

/**
 * One batch of the student, with the id that opens its lectures and exams.
 */
public class MyBatchModel {
    String batchName;
    String subjectName;
    /**
     * Start and end dates are separate strings, and so are the from and to times; nothing here
     * enforces that one comes before the other.
     */
    String startDate;
    String endDate;
    String fromTime;
    String toTime;
    /**
     * The only field that identifies the batch; the others are display text.
     */
    String batchId;

    public String getBatchName() {
        return batchName;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getFromTime() {
        return fromTime;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public String getToTime() {
        return toTime;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }
}
