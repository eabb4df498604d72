/*
 * Holds one exam as eight strings, each with a plain getter and setter. Times, dates and status
 * are stored as text with no parsing or checks, so comparing or ordering exams requires parsing
 * them first.
 */
package in.lanmenia.wgt.model;

/**
 * One upcoming exam.
 */
public class MyExamModel {
    String batch;
    String branch;
    String fromTime;
    /**
     * Free text; this class gives no meaning to any particular value.
     */
    String status;
    String subjectName;
    /**
     * The date and the two times are separate strings, so nothing keeps the end time after the
     * start time.
     */
    String testDate;
    String testName;
    String toTime;

    public String getBatch() {
        return batch;
    }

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getTestDate() {
        return testDate;
    }

    public void setTestDate(String testDate) {
        this.testDate = testDate;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public String getToTime() {
        return toTime;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }
}
