/*
 * A plain holder of six strings with a getter and setter each; nothing is parsed or checked, so
 * every value reads back exactly as set, and as null until set.
 */
package in.lanmenia.wgt.model;

/**
 * One lecture of an admission with its attendance, as /mobile/admissionAttendance gives it.
 */
public class AdmissionAttendanceModel {
    /**
     * The spelling attendace is part of the accessor names getAttendace and setAttendace, so
     * callers must use it as written.
     */
    String attendace;
    String facultyName;
    /**
     * A date kept as received text, so sorting or comparing needs parsing first.
     */
    String scheduleDate;
    String topic;
    String batchName;
    String subjectName;

    public String getAttendace() {
        return attendace;
    }

    public void setAttendace(String attendace) {
        this.attendace = attendace;
    }

    public String getFacultyName() {
        return facultyName;
    }

    public void setFacultyName(String facultyName) {
        this.facultyName = facultyName;
    }

    public String getScheduleDate() {
        return scheduleDate;
    }

    public void setScheduleDate(String scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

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
}
