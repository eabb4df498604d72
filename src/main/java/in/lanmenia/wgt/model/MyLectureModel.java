/*
 * Holds one lecture as nine strings, each with a getter and a setter. Nothing is parsed or
 * validated, so every value comes back exactly as it was set.
 */
package in.lanmenia.wgt.model;

/**
 * One scheduled lecture; link is its online lecture URL, if any.
 */
public class MyLectureModel {
    String date;
    String faculty;
    String fromTime;
    /**
     * Written with a lowercase t, unlike fromTime, and so are its accessors getTotime and
     * setTotime; a caller expecting getToTime will not find it.
     */
    String totime;
    String subject;
    String batch;
    String classroom;
    String topic;
    /**
     * Null until setLink is called, and nothing here checks that the text is a URL, so callers
     * must handle null or empty values before opening it.
     */
    String link;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFaculty() {
        return faculty;
    }

    public void setFaculty(String faculty) {
        this.faculty = faculty;
    }

    public String getFromTime() {
        return fromTime;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public String getTotime() {
        return totime;
    }

    public void setTotime(String totime) {
        this.totime = totime;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBatch() {
        return batch;
    }

    public void setBatch(String batch) {
        this.batch = batch;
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

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
