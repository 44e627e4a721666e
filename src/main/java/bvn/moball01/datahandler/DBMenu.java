/*
 * Holds one menu entry's values, filled by the twelve-argument constructor or by setters with no
 * checks or conversion. Strings such as updatedOn and options are stored as given and are not
 * parsed.
 */
package bvn.moball01.datahandler;

public class DBMenu {
    /**
     * After the no-argument constructor, ID, disabled and serverID are 0, position is 0 as the int
     * default, and every string is null.
     */
    private int ID = 0;
    private int disabled = 0;
    private String icon;
    private String link;
    private String name;
    private String parent;
    private int position;
    private String text;
    private String module;
    /**
     * Kept separate from ID; the full constructor takes it as its last argument, after options.
     */
    private int serverID = 0;
    private String updatedOn;
    private String options;

    public DBMenu() {

    }

    /**
     * Argument order differs from field order: module sits between icon and link, and serverID
     * comes after options. Two swapped String arguments therefore compile and silently fill the
     * wrong fields.
     */
    public DBMenu(int iD, int disabled, String icon, String module,
                  String link, String name, String parent, int position, String text,
                  String updatedOn, String options, int serverID) {
        this.ID = iD;
        this.disabled = disabled;
        this.icon = icon;
        this.module = module;
        this.link = link;
        this.name = name;
        this.parent = parent;
        this.position = position;
        this.text = text;
        this.updatedOn = updatedOn;
        this.options = options;
        this.serverID = serverID;
    }

    public int getID() {
        return ID;
    }

    public void setID(int iD) {
        this.ID = iD;
    }

    public int getDisabled() {
        return disabled;
    }

    /**
     * Any int is kept; nothing limits disabled to 0 and 1.
     */
    public void setDisabled(int disabled) {
        this.disabled = disabled;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Stored as given; no ordering or uniqueness among entries is enforced here.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(String updatedOn) {
        this.updatedOn = updatedOn;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public int getServerID() {
        return serverID;
    }

    public void setServerID(int serverID) {
        this.serverID = serverID;
    }
}
