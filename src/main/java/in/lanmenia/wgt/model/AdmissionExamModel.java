/*
 * A holder for one exam result: marks and rank are ints, names, date and status are strings, and
 * each is set through its own setter.
 */
package in.lanmenia.wgt.model;

/**
 * One exam of an admission's subject with the student's, the average and the highest marks.
 */
public class AdmissionExamModel {
    /**
     * The int fields default to 0, so a mark or rank that was never set can't be told apart from a
     * real 0.
     */
    int attendance;
    /**
     * An int, so a fractional average must already be a whole number when the caller passes it to
     * setAvgMark.
     */
    int avgMark;
    String batchName;
    String examDate;
    String examName;
    String examStatus;
    int maxMark;
    /**
     * The accessors keep this spelling: getObtaindedMark and setObtaindedMark.
     */
    int obtaindedMark;
    int rank;
    String subjectName;
    /**
     * Stored apart from maxMark; this class doesn't relate or check the two against obtaindedMark.
     */
    int totalMark;

    public void setAttendance(int attendance) {
        this.attendance = attendance;
    }

    public int getAvgMark() {
        return avgMark;
    }

    public void setAvgMark(int avgMark) {
        this.avgMark = avgMark;
    }

    public String getBatchName() {
        return batchName;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }

    public String getExamDate() {
        return examDate;
    }

    public void setExamDate(String examDate) {
        this.examDate = examDate;
    }

    public String getExamName() {
        return examName;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public void setExamStatus(String examStatus) {
        this.examStatus = examStatus;
    }

    public int getMaxMark() {
        return maxMark;
    }

    public void setMaxMark(int maxMark) {
        this.maxMark = maxMark;
    }

    public int getObtaindedMark() {
        return obtaindedMark;
    }

    public void setObtaindedMark(int obtaindedMark) {
        this.obtaindedMark = obtaindedMark;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public int getTotalMark() {
        return totalMark;
    }

    public void setTotalMark(int totalMark) {
        this.totalMark = totalMark;
    }
}
