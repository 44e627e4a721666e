/*
 * Holds one cached record: a numeric ID, a menu ID, a module string, a data string and a
 * cached-date string. All of them are set through the constructors or setters, with no checks or
 * conversion.
 */
package bvn.moball01.datahandler;

public class DBCache {
    /**
     * Stays 0 unless it is set through the five-argument constructor or setID; the no-argument and
     * four-argument constructors both leave it at 0.
     */
    private int ID = 0;
    private int MenuID = 0;
    private String module;
    private String data;
    /**
     * Kept as a plain string; nothing here parses it or checks its format.
     */
    private String cachedDate;

    public DBCache() {

    }

    public DBCache(int MenuID, String module, String data, String cachedDate) {
        this.MenuID = MenuID;
        this.module = module;
        this.data = data;
        this.cachedDate = cachedDate;
    }

    public DBCache(int iD, int MenuID, String module, String data,
                   String cachedDate) {
        this.ID = iD;
        this.MenuID = MenuID;
        this.module = module;
        this.data = data;
        this.cachedDate = cachedDate;
    }

    public int getID() {
        return ID;
    }

    public void setID(int iD) {
        this.ID = iD;
    }

    public int getMenuID() {
        return MenuID;
    }

    public void setMenuID(int menuID) {
        MenuID = menuID;
    }

    public String getModule() {
        return this.module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getCachedDate() {
        return cachedDate;
    }

    public void setCachedDate(String cachedDate) {
        this.cachedDate = cachedDate;
    }

}
