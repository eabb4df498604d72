/*
 * A plain holder of seven strings with a getter and setter each, filled by a parser and read back
 * unchanged; a field that was never set reads as null.
 */
package in.lanmenia.wgt.model;

/**
 * One subject of an admission and the batch it is allocated to, if any.
 */
public class AdmissionBatchDetailModel {
    /**
     * Text as received, not a boolean, so a test for allocation has to compare strings.
     */
    String allocated;
    String batchName;
    /**
     * Dates and times are kept as text in whatever form the source sends; this class neither
     * parses nor orders them.
     */
    String endDate;
    String startDate;
    String fromTime;
    String toTime;
    String subjectName;

    public String getAllocated() {
        return allocated;
    }

    public void setAllocated(String allocated) {
        this.allocated = allocated;
    }

    public String getBatchName() {
        return batchName;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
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

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }
}
