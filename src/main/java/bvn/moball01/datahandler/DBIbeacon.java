/*
 * Holds one beacon record, built either from explicit values or from a JSON object. The JSON
 * constructor URL-decodes title and message, parses id as an int and stores the zone sub-objects
 * as JSON text. It also starts last_sent as a JSON object with five zone keys, each set to "0".
 * getMessage(zone) and setLastSent(zone, date) parse these stored strings again on every call, so
 * zone_message and last_sent must hold JSON object text by then, or the calls throw JSONException.
 */
package bvn.moball01.datahandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DBIbeacon {

    private int id;
    private String uuid;
    private String major;
    private String minor;
    private String title;
    private String location;
    private String message;
    private String url;
    private String cooldown;
    private String last_sent;
    /**
     * These defaults survive the JSON constructor when the matching key is missing or, for the
     * three zone fields, when its value is not a JSON object; is_activated then stays "1".
     */
    private String zone_template = "";
    private String zone_message = "";
    private String zone_other_mes = "";
    private String is_activated = "1";

    public DBIbeacon() {

    }

    public DBIbeacon(int id, String uuid, String major, String minor,
                     String title, String location, String message, String url, String zone_template,
                     String zone_message, String zone_other_mes, String is_activated,
                     String cooldown, String last_sent) {
        this.id = id;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.title = title;
        this.location = location;
        this.message = message;
        this.url = url;
        this.zone_template = zone_template;
        this.zone_message = zone_message;
        this.zone_other_mes = zone_other_mes;
        this.is_activated = is_activated;
        this.cooldown = cooldown;
        this.last_sent = last_sent;
    }

    public DBIbeacon(JSONObject ibeacon) throws JSONException {
        String title = ibeacon.optString("title");
        String message = ibeacon.optString("message");
        try {
            // Each "%%" becomes "%" before decoding, so "%%20" ends up as a space. A malformed %
            // escape throws IllegalArgumentException, which is not caught here and aborts the
            // constructor.
            title = URLDecoder.decode(title.replace("%%", "%"), "UTF-8");
            message = URLDecoder.decode(message.replace("%%", "%"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // optString gives an empty string for a missing key, so a missing or non-numeric id throws
        // NumberFormatException.
        this.id = Integer.parseInt(ibeacon.optString("id"));
        this.uuid = ibeacon.optString("uuid");
        this.major = ibeacon.optString("major");
        this.minor = ibeacon.optString("minor");
        this.title = title;
        this.location = ibeacon.optString("location");
        this.message = message;
        this.url = ibeacon.optString("url");
        // optJSONObject returns null for a value that is not an object, so a string or array here
        // is skipped; an object is stored as its compact JSON text.
        if (ibeacon.has("zone_template")
                && ibeacon.optJSONObject("zone_template") != null) {
            this.zone_template = ibeacon.optJSONObject("zone_template")
                    .toString();
        }
        if (ibeacon.has("zone_message")
                && ibeacon.optJSONObject("zone_message") != null) {
            this.zone_message = ibeacon.optJSONObject("zone_message")
                    .toString();
        }
        if (ibeacon.has("zone_other_mes")
                && ibeacon.optJSONObject("zone_other_mes") != null) {
            this.zone_other_mes = ibeacon
                    .optJSONObject("zone_other_mes").toString();
        }
        // optString does not return null, so the presence of the key alone decides whether the
        // value is copied.
        if (ibeacon.has("is_activated")
                && ibeacon.optString("is_activated") != null) {
            this.is_activated = ibeacon.optString("is_activated");
        }
        if (ibeacon.has("cooldown") && ibeacon.optString("cooldown") != null) {
            this.cooldown = ibeacon.optString("cooldown");
        }

        // last_sent is always rebuilt from these five zeroed keys, so any last_sent value in the
        // input JSON is ignored.
        JSONObject obj = new JSONObject();

        obj.put("entering", "0");
        obj.put("leaving", "0");
        obj.put("far", "0");
        obj.put("near", "0");
        obj.put("immediate", "0");

        this.last_sent = obj.toString();
    }

    @Override
    public String toString() {

        // Fields are joined with no separator, and null ones print as "null"; for id 7 and uuid
        // "ab" the text starts "7ab".
        return id + uuid + major + minor + title + location + message + url;
    }

    public String getZoneTemplate() {
        return zone_template;
    }

    public String getZoneMessage() {
        return zone_message;
    }

    public String getZoneOtherMes() {
        return zone_other_mes;
    }

    public String getIsActivated() {
        return is_activated;
    }

    public String getLastSent() {
        return last_sent;
    }

    public String getCooldown() {
        return cooldown;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getMinor() {
        return minor;
    }

    public void setMinor(String minor) {
        this.minor = minor;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Parses zone_message on each call and returns an empty string for a zone key it lacks. With
     * {"near":"Hi"}, zone "near" gives "Hi".
     */
    public String getMessage(String zone) throws JSONException {

        JSONObject obj = new JSONObject(this.zone_message);

        return obj.optString(zone);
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

    /**
     * Parses last_sent, puts the date under the zone and serializes it again, replacing the zone's
     * value or adding the key if it is absent. Starting from the JSON constructor's state,
     * setLastSent("near", d) changes only near, from "0" to d.
     */
    public void setLastSent(String zone, String date) throws JSONException {
        JSONObject obj = new JSONObject(this.last_sent);
        obj.put(zone, date);
        this.last_sent = obj.toString();
    }

}
