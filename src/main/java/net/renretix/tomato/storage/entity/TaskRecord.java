package net.renretix.tomato.storage.entity;

/**
 * A thing row of the old tomato.db, as ThingDaoImpl.fromCursor reads it.
 */
public class TaskRecord {
    private long recordId;
    private String subject;
    private String label;
    private String category;
    private String title;
    private int durationMinutes;
    private long startTime;
    private int status;
    private int priority;
    private String notes;
    private String extra;

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDurationMinutes() {
        return durationMinutes;
    }

    public void setDurationMinutes(int durationMinutes) {
        this.durationMinutes = durationMinutes;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
