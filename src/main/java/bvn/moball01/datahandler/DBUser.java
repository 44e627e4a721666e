/*
 * Holds one user's profile: an int ID, an int logged-in flag and eighteen string fields, filled
 * either by the twenty-argument constructor or by setters. No value is checked, parsed or
 * converted, so dates such as DOB and LAST_LOGIN stay as the strings given.
 */
package bvn.moball01.datahandler;

public class DBUser {

    /**
     * Has no initializer, so it is 0 after the no-argument constructor, the same as the explicit
     * default of IS_LOGGED_IN.
     */
    private int ID;
    /**
     * Stored as any int; nothing here limits it to 0 and 1.
     */
    private int IS_LOGGED_IN = 0;
    private String ADDRESS; //user address
    private String AVATAR_NAME;  //user's photo name
    private String AVATAR_URL; //avatar url
    private String CITY; //user city
    private String DISPLAY_NAME; //display name
    private String DOB; //User Date of birth
    private String EMAIL; //user email
    private String FACEBOOK_ID; //facebook id
    private String FIRST_NAME; // User First name
    /**
     * GENDER, REGISTER_WITH and SETTING_EMAIL are free strings; this class does not enforce any
     * set of allowed values.
     */
    private String GENDER;
    private String LAST_LOGIN; //when last login
    private String LAST_NAME; //User last name
    private String PHONE; // Phone number of user
    private String REGISTER_WITH;
    private String SETTING_EMAIL;
    private String TWITTER; //twitter id
    private String USERNAME; //username to login
    /**
     * Copied as given like the other strings, and null until set.
     */
    private String IPCODE;

    public DBUser() {

    }

    /**
     * Eighteen of the twenty arguments are Strings listed in field order. Two swapped arguments
     * still compile and silently land in the wrong fields, so match the order exactly when
     * calling.
     */
    public DBUser(int iD, int isLoggedIn, String ADDRESS, String AVATAR_NAME,
                  String AVATAR_URL, String CITY, String DISPLAY_NAME, String DOB,
                  String EMAIL, String FACEBOOK_ID, String FIRST_NAME, String GENDER,
                  String LAST_LOGIN, String LAST_NAME, String PHONE,
                  String REGISTER_WITH, String SETTING_EMAIL, String TWITTER,
                  String USERNAME, String IPCODE) {
        // ID and IS_LOGGED_IN take differently named parameters, so they are assigned without
        // this.
        ID = iD;
        IS_LOGGED_IN = isLoggedIn;
        // From here the parameters share the field names, so this. is required; without it each
        // parameter would be assigned to itself and the field would stay null.
        this.ADDRESS = ADDRESS;
        this.AVATAR_NAME = AVATAR_NAME;
        this.AVATAR_URL = AVATAR_URL;
        this.CITY = CITY;
        this.DISPLAY_NAME = DISPLAY_NAME;
        this.DOB = DOB;
        this.EMAIL = EMAIL;
        this.FACEBOOK_ID = FACEBOOK_ID;
        this.FIRST_NAME = FIRST_NAME;
        this.GENDER = GENDER;
        this.LAST_LOGIN = LAST_LOGIN;
        this.LAST_NAME = LAST_NAME;
        this.PHONE = PHONE;
        this.REGISTER_WITH = REGISTER_WITH;
        this.SETTING_EMAIL = SETTING_EMAIL;
        this.TWITTER = TWITTER;
        this.USERNAME = USERNAME;
        this.IPCODE = IPCODE;
    }

    public int getID() {
        return ID;
    }

    public void setID(int iD) {
        ID = iD;
    }

    public int getIS_LOGGED_IN() {
        return IS_LOGGED_IN;
    }

    /**
     * Takes isLoggedIn rather than the field name, so the unqualified assignment reaches the
     * field.
     */
    public void setIS_LOGGED_IN(int isLoggedIn) {
        IS_LOGGED_IN = isLoggedIn;
    }

    public String getADDRESS() {
        return ADDRESS;
    }

    /**
     * The setters from here on reuse the field name as the parameter and rely on this. in the same
     * way the constructor does.
     */
    public void setADDRESS(String ADDRESS) {
        this.ADDRESS = ADDRESS;
    }

    public String getAVATAR_NAME() {
        return AVATAR_NAME;
    }

    public void setAVATAR_NAME(String AVATAR_NAME) {
        this.AVATAR_NAME = AVATAR_NAME;
    }

    public String getAVATAR_URL() {
        return AVATAR_URL;
    }

    public void setAVATAR_URL(String AVATAR_URL) {
        this.AVATAR_URL = AVATAR_URL;
    }

    public String getCITY() {
        return CITY;
    }

    public void setCITY(String CITY) {
        this.CITY = CITY;
    }

    public String getDISPLAY_NAME() {
        return DISPLAY_NAME;
    }

    public void setDISPLAY_NAME(String DISPLAY_NAME) {
        this.DISPLAY_NAME = DISPLAY_NAME;
    }

    public String getDOB() {
        return DOB;
    }

    public void setDOB(String DOB) {
        this.DOB = DOB;
    }

    public String getEMAIL() {
        return EMAIL;
    }

    public void setEMAIL(String EMAIL) {
        this.EMAIL = EMAIL;
    }

    public String getFACEBOOK_ID() {
        return FACEBOOK_ID;
    }

    public void setFACEBOOK_ID(String FACEBOOK_ID) {
        this.FACEBOOK_ID = FACEBOOK_ID;
    }

    public String getFIRST_NAME() {
        return FIRST_NAME;
    }

    public void setFIRST_NAME(String FIRST_NAME) {
        this.FIRST_NAME = FIRST_NAME;
    }

    public String getGENDER() {
        return GENDER;
    }

    public void setGENDER(String GENDER) {
        this.GENDER = GENDER;
    }

    public String getLAST_LOGIN() {
        return LAST_LOGIN;
    }

    public void setLAST_LOGIN(String LAST_LOGIN) {
        this.LAST_LOGIN = LAST_LOGIN;
    }

    public String getLAST_NAME() {
        return LAST_NAME;
    }

    public void setLAST_NAME(String LAST_NAME) {
        this.LAST_NAME = LAST_NAME;
    }

    public String getPHONE() {
        return PHONE;
    }

    public void setPHONE(String PHONE) {
        this.PHONE = PHONE;
    }

    public String getREGISTER_WITH() {
        return REGISTER_WITH;
    }

    public void setREGISTER_WITH(String REGISTER_WITH) {
        this.REGISTER_WITH = REGISTER_WITH;
    }

    public String getSETTING_EMAIL() {
        return SETTING_EMAIL;
    }

    public void setSETTING_EMAIL(String SETTING_EMAIL) {
        this.SETTING_EMAIL = SETTING_EMAIL;
    }

    public String getTWITTER() {
        return TWITTER;
    }

    public void setTWITTER(String TWITTER) {
        this.TWITTER = TWITTER;
    }

    public String getUSERNAME() {
        return USERNAME;
    }

    public void setUSERNAME(String USERNAME) {
        this.USERNAME = USERNAME;
    }

    public String getIPCODE() {
        return IPCODE;
    }

    /**
     * Replaces IPCODE outright; passing null clears it.
     */
    public void setIPCODE(String IPCODE) {
        this.IPCODE = IPCODE;
    }

}
