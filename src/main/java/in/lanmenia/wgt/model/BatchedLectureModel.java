/*
 * A plain holder of eight strings for one scheduled lecture and its attendance, each behind a
 * getter and setter with no parsing or checks; values never set read as null.
 */
package in.lanmenia.wgt.model;

/**
 * One lecture of a batch with its attendance, as /mobile/batchAttendance gives it.
 */
public class BatchedLectureModel {
    /**
     * The accessors keep this spelling: getAttendace and setAttendace.
     */
    String attendace;
    String facultyName;
    /**
     * Date, start and end time are separate strings; nothing here combines them or checks that the
     * end follows the start.
     */
    String scheduleDate;
    String startTime;
    String endTime;
    String subjectName;
    /**
     * Room and topic are free text, kept exactly as set.
     */
    String classroom;
    String topic;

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

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getClassroom() {
        return classroom;
    }

    public void setClassroom(String classroom) {
        this.classroom = classroom;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }
}
