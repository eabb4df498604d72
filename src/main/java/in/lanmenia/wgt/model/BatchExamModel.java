/*
 * A plain holder of nine strings for one batch exam, written through setters and read back
 * unchanged; no value is parsed or validated, and one never set is null.
 */
package in.lanmenia.wgt.model;

/**
 * One exam of a batch, as /mobile/batchExam gives it.
 */
public class BatchExamModel {
    String batch;
    String branch;
    /**
     * Times are text as received, so ordering exams by time needs parsing first.
     */
    String fromTime;
    String toTime;
    String status;
    String subject;
    /**
     * The accessors follow this lower-case spelling: getTestdate and setTestdate.
     */
    String testdate;
    String testName;
    /**
     * Held as text like status, so whatever form the source sends is kept as is.
     */
    String result;

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTestdate() {
        return testdate;
    }

    public void setTestdate(String testdate) {
        this.testdate = testdate;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
