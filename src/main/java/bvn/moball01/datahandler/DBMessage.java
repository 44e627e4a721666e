/*
 * Holds a message ID with two int flags for read and archive state, each 0 until set.
 */
package bvn.moball01.datahandler;

public class DBMessage {
    private int ID = 0;
    private int IS_READ = 0;
    private int IS_ARCHIVE = 0;

    public DBMessage() {
        // Nothing
    }

    /**
     * Values are stored as given; nothing limits the flags to 0 or 1.
     */
    public DBMessage(int iD, int IsRead, int IsArchive) {
        this.ID = iD;
        this.IS_READ = IsRead;
        this.IS_ARCHIVE = IsArchive;
    }

    public int getID() {
        return ID;
    }

    public void setID(int iD) {
        this.ID = iD;
    }

    public int getIS_READ() {
        return IS_READ;
    }

    public void setIS_READ(int IS_READ) {
        this.IS_READ = IS_READ;
    }

    public int getIS_ARCHIVE() {
        return IS_ARCHIVE;
    }

    public void setIS_ARCHIVE(int IS_ARCHIVE) {
        this.IS_ARCHIVE = IS_ARCHIVE;
    }
}
