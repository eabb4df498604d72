/*
 * Holds one subject's exam count and performance value as set by the caller; the exam count has a
 * setter but no getter.
 */
package in.lanmenia.wgt.model;

/**
 * Performance of the student in one subject, from the dashboard.
 */
public class StudentPerformanceModel {
    String subjectName;
    int examCount;
    /**
     * Stored as given; no range, such as 0 to 100, is enforced.
     */
    double performance;

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setExamCount(int examCount) {
        this.examCount = examCount;
    }

    public double getPerformance() {
        return performance;
    }

    public void setPerformance(double performance) {
        this.performance = performance;
    }
}
