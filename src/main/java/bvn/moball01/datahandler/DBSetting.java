/*
 * Plain holder for one stored setting: its row ID, key and value, with getters and setters and no
 * checks. ID starts at 0 until set; key and value stay null until given.
 */
package bvn.moball01.datahandler;

/**
 * One row of the DBSettings table: a unique key with its value.
 */
public class DBSetting {
    private int ID = 0;
    private String key;
    private String value;

    public DBSetting() {

    }

    public DBSetting(int iD, String key, String value) {
        this.ID = iD;
        this.key = key;
        this.value = value;
    }

    public int getID() {
        return ID;
    }

    public void setID(int iD) {
        this.ID = iD;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
