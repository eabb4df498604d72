/*
 * Holds one subject's attendance: two strings for the subject and batch names and a double
 * percentage, each with a getter and setter.
 */
package in.lanmenia.wgt.model;

/**
 * Attendance percentage of one batch subject, from the dashboard.
 */
public class AttendanceSummary {
    String subjectName;
    String batchName;
    /**
     * A double keeps fractional percentages; if it was never set it reads 0.0.
     */
    double percentAttendance;

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getBatchName() {
        return batchName;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }

    public double getPercentAttendance() {
        return percentAttendance;
    }

    public void setPercentAttendance(double percentAttendance) {
        this.percentAttendance = percentAttendance;
    }
}
