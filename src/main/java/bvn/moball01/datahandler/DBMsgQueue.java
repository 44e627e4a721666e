package bvn.moball01.datahandler;

/**
 * One beacon message queued while offline. Status is "waiting" until the queue is sent, then
 * "sent".
 */
public class DBMsgQueue {
    /**
     * Null until the row is stored, so a new entry gets its row ID from SQLite.
     */
    private Integer id;
    private String title;
    private String message;
    private String url;
    private String status;

    public DBMsgQueue() {

    }

    public DBMsgQueue(int id, String title, String message, String url, String status) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.url = url;
        this.status = status;
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
