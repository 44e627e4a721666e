/*
 * Holds one message as six strings. The JSONObject constructor reads each key through
 * Constants.getClearData and passes the result to the matching setter. The class is Serializable,
 * so its fields, together with the fixed serialVersionUID, define its serialized form.
 */
package bvn.moball01.datahandler;

import bvn.moball01.Constants;

import java.io.Serializable;

import org.json.JSONObject;

public class JsonMessage implements Serializable {
    /**
     * Fixed so that serialized instances stay readable across builds; changing it makes older
     * serialized data fail with InvalidClassException when read.
     */
    private static final long serialVersionUID = -7539961975824216034L;
    private String is_read;
    private String ID;
    private String title;
    private String remote_page;  // remote pages
    private String message_body;
    private String date_time;

    public JsonMessage() {
    }

    public JsonMessage(JSONObject data) {
        // The JSON keys do not all match the field names: content fills message_body and send_date
        // fills date_time.
        setID(Constants.getClearData(data, "id"));
        setMessage_body(Constants.getClearData(data, "content"));
        setDate_time(Constants.getClearData(data, "send_date"));
        setRemote_page(Constants.getClearData(data, "remote_page"));
        setTitle(Constants.getClearData(data, "title"));
        setIs_read(Constants.getClearData(data, "is_read"));
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage_body() {
        return message_body;
    }

    public void setMessage_body(String message_body) {
        this.message_body = message_body;
    }

    public String getID() {
        return ID;
    }

    public void setID(String iD) {
        this.ID = iD;
    }

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public String getRemote_page() {
        return remote_page;
    }

    public void setRemote_page(String remote_page) {
        this.remote_page = remote_page;
    }

    public String getIs_read() {
        return is_read;
    }

    public void setIs_read(String is_read) {
        this.is_read = is_read;
    }

}
