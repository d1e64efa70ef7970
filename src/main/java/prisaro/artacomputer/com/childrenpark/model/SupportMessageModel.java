/*
 * Holds one support message as plain strings, exactly as passed to the constructor. Nothing is
 * parsed, so the date keeps its text form, and the sender is told apart by comparing type as a
 * string.
 */
package prisaro.artacomputer.com.childrenpark.model;

/**
 * A support message; type "user-support" marks one the user sent.
 */
public class SupportMessageModel {
    private String id;
    private String type;
    private String subject;
    private String content;
    private String date;

    public SupportMessageModel(String id, String type, String subject, String content, String date) {
        this.id = id;
        this.type = type;
        this.subject = subject;
        this.content = content;
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public String getSubject() {
        return subject;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }
}
