package in.lanmenia.wgt.model;

/**
 * One batch subject of an admission, for the exam chart's subject spinner.
 */
public class AdmissionExamSubjectsModel {
    String subjectId;
    String subjectName;

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }
}
