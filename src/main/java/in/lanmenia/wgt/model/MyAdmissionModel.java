/*
 * Holds one admission of the student as eight strings, each filled through its setter. Getters
 * exist only for the admission date, id, branch name and course name, so the other four fields can
 * be set but not read from outside the class.
 */
package in.lanmenia.wgt.model;

/**
 * One admission of the student.
 */
public class MyAdmissionModel {
    /**
     * The date is kept as text and is neither parsed nor checked, so it is returned exactly as it
     * was set.
     */
    String admissionDate;
    String admissionId;
    String admissionNo;
    String branchName;
    String courseName;
    String mobileNo;
    String status;
    String studentName;

    public String getAdmissionDate() {
        return admissionDate;
    }

    public void setAdmissionDate(String admissionDate) {
        this.admissionDate = admissionDate;
    }

    public String getAdmissionId() {
        return admissionId;
    }

    public void setAdmissionId(String admissionId) {
        this.admissionId = admissionId;
    }

    public void setAdmissionNo(String admissionNo) {
        this.admissionNo = admissionNo;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }
}
