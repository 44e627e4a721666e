/*
 * Keeps the app's local SQLite store of seven tables (users, message flags, menus, key/value
 * settings, cached module data, iBeacon entries and an outgoing message queue) and maps their rows
 * to and from the DBUser, DBMessage, DBMenu, DBSetting, DBCache, DBIbeacon and DBMsgQueue objects.
 * The schema is built in onCreate, and any change of DATABASE_VERSION makes onUpgrade drop all
 * seven tables and build them again empty, so stored rows do not survive a version change. Each
 * CRUD method takes the helper's database, runs its statements, then closes the cursor and the
 * database before it returns, so no cursor is held between calls. Rows are read back by column
 * index, so the column order of each CREATE statement is the contract every reader depends on.
 * Queue rows are stored as "waiting" and flip to "sent" inside the same call that fetches them
 * through either unsent reader.
 */
package bvn.moball01.datahandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHandler extends SQLiteOpenHelper {

	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 9;

	// Database Name
	private static final String DATABASE_NAME = "MoballDB";

	// Table Name
	private static final String TABLE_DBUSERS = "DBUsers";
	/**
	 * Each table name is used both by onCreate and by the DROP list in onUpgrade; a new table has
	 * to be added to both, because onCreate's CREATE TABLE has no IF NOT EXISTS and fails if the
	 * table was left in place by an upgrade.
	 */
	private static final String TABLE_DBMESSAGES = "DBMessages";
	private static final String TABLE_DBMENUS = "DBMenus";
	private static final String TABLE_DBSETTINGS = "DBSettings";
	private static final String TABLE_DBCACHES = "DBCaches";
	private static final String TABLE_DBIBEACONS = "DBIbeacons";
	private static final String TABLE_DBMSGQUEUE = "DBMsgQueue";

	// DBUser Table Columns
	private static final String U_ID = "ID";
	/**
	 * DBUsers columns; their order in onCreate, ID at index 0 through IPCODE at index 19, fixes
	 * both the getString indexes the user readers use and the argument order they pass to the
	 * DBUser constructor.
	 */
	private static final String U_IS_LOGGED_IN = "IS_LOGGED_IN";
	private static final String U_ADDRESS = "ADDRESS";
	private static final String U_AVATAR_NAME = "AVATAR_NAME";
	private static final String U_AVATAR_URL = "AVATAR_URL";
	private static final String U_CITY = "CITY";
	private static final String U_DISPLAY_NAME = "DISPLAY_NAME";
	private static final String U_DOB = "DOB";
	private static final String U_EMAIL = "EMAIL";
	private static final String U_FACEBOOK_ID = "FACEBOOK_ID";
	private static final String U_FIRST_NAME = "FIRST_NAME";
	private static final String U_GENDER = "GENDER";
	private static final String U_LAST_LOGIN = "LAST_LOGIN";
	private static final String U_LAST_NAME = "LAST_NAME";
	private static final String U_PHONE = "PHONE";
	private static final String U_REGISTER_WITH = "REGISTER_WITH";
	private static final String U_SETTING_EMAIL = "SETTING_EMAIL";
	private static final String U_TWITTER = "TWITTER";
	private static final String U_USERNAME = "USERNAME";
	private static final String U_IPCODE = "IPCODE";

	// DBMessages Table Columns
	private static final String M_ID = "ID";
	/**
	 * Flag columns stored as INTEGER; getAllDBMessagesRead and getAllDBMessagesArchived select
	 * only rows whose value equals 1, so 0, 2 or any other value counts as not set.
	 */
	private static final String M_IS_READ = "IS_READ";
	private static final String M_IS_ARCHIVE = "IS_ARCHIVE";

	// DBMenu Table Columns
	private static final String N_ID = "ID";
	/**
	 * DISABLED, POSITION and SERVERID are INTEGER columns that every menu reader passes through
	 * Integer.parseInt, so they must hold a number: a NULL comes back from getString as null and
	 * parseInt throws NumberFormatException.
	 */
	private static final String N_DISABLED = "DISABLED";
	private static final String N_ICON = "ICON";
	private static final String N_MODULE = "MODULE";
	private static final String N_LINK = "LINK";
	private static final String N_NAME = "NAME";
	private static final String N_PARENT = "PARENT";
	/**
	 * getAllMenuWithParent sorts siblings by this column ascending, and
	 * getMenuAtPositionWithParent matches it exactly within one parent.
	 */
	private static final String N_POSITION = "POSITION";
	private static final String N_TEXT = "TEXT";
	private static final String N_OPTIONS = "OPTIONS";
	private static final String N_UPDATEDON = "UPDATEDON";
	private static final String N_SERVERID = "SERVERID";

	// DBSetting Table Columns
	private static final String S_ID = "ID";
	/**
	 * KEY is declared NOT NULL UNIQUE, which keeps at most one row per key; addDBSetting depends
	 * on that constraint to detect an existing key, and getSetting(String) can therefore see only
	 * zero or one row.
	 */
	private static final String S_KEY = "KEY";
	private static final String S_VALUE = "VALUE";

	// DBCaches Table Columns
	private static final String C_ID = "ID";
	/**
	 * MENUID is a TEXT column, yet the cache readers parse it with Integer.parseInt and the
	 * menu-id queries compare it with an int, so it has to hold an integer's decimal digits.
	 */
	private static final String C_MENU_ID = "MENUID";
	private static final String C_MODULE = "MODULE";
	private static final String C_DATA = "DATA";
	private static final String C_CACHED_DATE = "CACHEDDATE";

	// DBIbeacons Table Columns

	private static final String I_ID = "ID";
	/**
	 * Every iBeacon column except ID is TEXT, including MAJOR, MINOR, IS_ACTIVATED and COOLDOWN,
	 * so lookups bind major and minor as strings and all values come back through getString.
	 */
	private static final String I_UUID = "UUID";
	private static final String I_MAJOR = "MAJOR";
	private static final String I_MINOR = "MINOR";
	private static final String I_TITLE = "TITLE";
	private static final String I_LOCATION = "LOCATION";
	private static final String I_MESSAGE = "MESSAGE";
	private static final String I_URL = "URL";
	private static final String I_ZONE_TEMPLATE = "ZONE_TEMPLATE";
	private static final String I_ZONE_MESSAGE = "ZONE_MESSAGE";
	private static final String I_ZONE_OTHER_MES = "ZONE_OTHER_MES";
	private static final String I_IS_ACTIVATED = "IS_ACTIVATED";
	/**
	 * COOLDOWN is created before LAST_SENT, so they sit at indexes 12 and 13 of each row, which is
	 * the order the readers pass them to the DBIbeacon constructor, while the put calls list them
	 * the other way round without effect since ContentValues is keyed by name.
	 */
	private static final String I_COOLDOWN = "COOLDOWN";
	private static final String I_LAST_SENT = "LAST_SENT";


	// DBMsgQueue Table Columns
	private static final String Q_ID = "ID";
	private static final String Q_TITLE = "TITLE";
	private static final String Q_MESSAGE = "MESSAGE";
	private static final String Q_URL = "URL";
	/**
	 * The code in this class writes "waiting" when a row is queued and "sent" when an unsent
	 * reader fetches it; updateDBMsgQueue writes whatever status the object carries.
	 */
	private static final String Q_STATUS = "STATUS";

	/**
	 * Passes a null cursor factory and DATABASE_VERSION; SQLiteOpenHelper does not touch the file
	 * here but runs onCreate or onUpgrade on the first getReadableDatabase or getWritableDatabase
	 * call.
	 */
	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {

		// DBUser Table
		String CREATE_DBUserS_TABLE = "CREATE TABLE " + TABLE_DBUSERS + "("
				+ U_ID + " INTEGER PRIMARY KEY," + U_IS_LOGGED_IN + " INTEGER,"
				+ U_ADDRESS + " TEXT," + U_AVATAR_NAME + " TEXT,"
				+ U_AVATAR_URL + " TEXT," + U_CITY + " TEXT,"
				+ U_DISPLAY_NAME + " TEXT," + U_DOB + " TEXT," + U_EMAIL
				+ " TEXT," + U_FACEBOOK_ID + " TEXT," + U_FIRST_NAME + " TEXT,"
				+ U_GENDER + " TEXT," + U_LAST_LOGIN + " TEXT," + U_LAST_NAME
				+ " TEXT," + U_PHONE + " TEXT," + U_REGISTER_WITH + " TEXT,"
				+ U_SETTING_EMAIL + " TEXT," + U_TWITTER + " TEXT," + U_USERNAME
				+ " TEXT," + U_IPCODE + " TEXT"
				+ ")";
		// Each table's ID is INTEGER PRIMARY KEY, which SQLite treats as the rowid, so an insert
		// that omits ID gets the next free id assigned, while an insert that supplies one stores
		// that value and collides with an existing row of the same id.
		db.execSQL(CREATE_DBUserS_TABLE);

		// DBMessage Table
		String CREATE_DBMessageS_TABLE = "CREATE TABLE " + TABLE_DBMESSAGES
				+ "(" + M_ID + " INTEGER PRIMARY KEY," + M_IS_READ
				+ " INTEGER," + M_IS_ARCHIVE + " INTEGER" + ")";
		// Message rows hold only an id and two flags; the id comes from the caller in addDBMessage
		// rather than from SQLite, so it links a row to a message known elsewhere.
		db.execSQL(CREATE_DBMessageS_TABLE);

		// DBMenu Table
		String CREATE_DBMenuS_TABLE = "CREATE TABLE " + TABLE_DBMENUS + "("
				+ N_ID + " INTEGER PRIMARY KEY," + N_DISABLED + " INTEGER,"
				+ N_ICON + " TEXT," + N_MODULE + " TEXT," + N_LINK + " TEXT,"
				+ N_NAME + " TEXT," + N_PARENT + " TEXT," + N_POSITION
				+ " INTEGER," + N_TEXT + " TEXT," + N_OPTIONS + " TEXT,"
				+ N_UPDATEDON + " TEXT," + N_SERVERID + " INTEGER" + ")";
		// Twelve columns, indexes 0 to 11, which match the getString(0) to getString(11) reads
		// repeated in every menu reader; inserting a column in the middle would shift all of them.
		db.execSQL(CREATE_DBMenuS_TABLE);
		// DBSetting Table
		String CREATE_DBSettingS_TABLE = "CREATE TABLE " + TABLE_DBSETTINGS
				+ "(" + S_ID + " INTEGER PRIMARY KEY," + S_KEY
				+ " TEXT NOT NULL UNIQUE," + S_VALUE + " TEXT" + ")";
		// Three columns, ID, KEY and VALUE, read back at indexes 0, 1 and 2 by both getSetting
		// overloads and by getAllSetting.
		db.execSQL(CREATE_DBSettingS_TABLE);

		// DBCache Table
		String CREATE_DBCahceS_TABLE = "CREATE TABLE " + TABLE_DBCACHES + "("
				+ C_ID + " INTEGER PRIMARY KEY," + C_MENU_ID + " TEXT,"
				+ C_MODULE + " TEXT," + C_DATA + " TEXT," + C_CACHED_DATE
				+ " TEXT" + ")";
		// Five columns, ID, MENUID, MODULE, DATA and CACHEDDATE, at indexes 0 to 4, which is the
		// argument order getDBCache gives the DBCache constructor.
		db.execSQL(CREATE_DBCahceS_TABLE);

		// DBIbeacon Table
		String CREATE_DBIbeaconS_TABLE = "CREATE TABLE " + TABLE_DBIBEACONS
				+ "(" + I_ID + " INTEGER PRIMARY KEY," 
				+ I_UUID + " TEXT," + I_MAJOR + " TEXT," + I_MINOR + " TEXT," 
				+ I_TITLE + " TEXT," + I_LOCATION + " TEXT," + I_MESSAGE + " TEXT," 
				+ I_URL + " TEXT," + I_ZONE_TEMPLATE + " TEXT," 
				+ I_ZONE_MESSAGE + " TEXT," + I_ZONE_OTHER_MES + " TEXT," 
				+ I_IS_ACTIVATED + " TEXT," + I_COOLDOWN + " TEXT," 
				+ I_LAST_SENT + " TEXT"
				+ ")";
		// Fourteen columns, indexes 0 to 13, passed positionally to the DBIbeacon constructor by
		// getIbeacon and getAllIbeacons.
		db.execSQL(CREATE_DBIbeaconS_TABLE);

		// Five columns, ID, TITLE, MESSAGE, URL and STATUS, passed in that order to the DBMsgQueue
		// constructor, and whose names become the JSON keys in getStringAllMsgQueueUnsent.
		String CREATE_DBMsgqueue_TABLE = "CREATE TABLE " + TABLE_DBMSGQUEUE
				+ "(" + Q_ID + " INTEGER PRIMARY KEY," + Q_TITLE + " TEXT,"
				+ Q_MESSAGE + " TEXT," + Q_URL + " TEXT," + Q_STATUS + " TEXT" + ")";
		db.execSQL(CREATE_DBMsgqueue_TABLE);

	}

	// Upgrading Database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping Older Table
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DBUSERS);
		// The drops run whatever oldVersion and newVersion are, so each version step discards all
		// users, settings, caches, beacons and queued messages rather than migrating them.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DBMESSAGES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DBMENUS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DBSETTINGS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DBCACHES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DBIBEACONS);
		// All seven drops have to finish before onCreate runs, since its CREATE TABLE statements
		// would fail on any table still present.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DBMSGQUEUE);

		// Create New Table
		onCreate(db);
	}

	/**
	 * All DBMenu CRUD Operations
	 */
	public int addDBMenu(DBMenu menu) {
		// Inserts the menu as a new row and returns its rowid cast to int, or -1 if the insert
		// fails. ID is not put, so SQLite assigns one, and with no other UNIQUE column
		// CONFLICT_REPLACE has nothing to match: adding the same menu twice stores two rows.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(N_DISABLED, menu.getDisabled());
		values.put(N_ICON, menu.getIcon());
		values.put(N_MODULE, menu.getModule());
		values.put(N_LINK, menu.getLink());
		values.put(N_NAME, menu.getName());
		values.put(N_PARENT, menu.getParent());
		values.put(N_POSITION, menu.getPosition());
		values.put(N_TEXT, menu.getText());
		values.put(N_OPTIONS, menu.getOptions());
		values.put(N_UPDATEDON, menu.getUpdatedOn());
		values.put(N_SERVERID, menu.getServerID());

		// Inserting Row
		int result = (int) db.insertWithOnConflict(TABLE_DBMENUS, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
		db.close(); // Closing database connection
		return result;
	}

	/**
	 * Empties DBMenus by reading each row's ID and deleting the row with that ID one at a time; on
	 * an empty table the loop is never entered and only the cursor and database are closed.
	 */
	public void deleteAllMenu() {
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT  * FROM " + TABLE_DBMENUS;
		Cursor cursor = db.rawQuery(selectQuery, null);
		// looping through all rows and deleting each one
		if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
			do {
				db.delete(TABLE_DBMENUS, N_ID + " = ?",
						new String[] { String.valueOf(Integer.parseInt(cursor
								.getString(0))) });
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
	}

	/**
	 * Returns all menus with no ORDER BY, so the list follows whatever order SQLite yields rather
	 * than POSITION; an empty table gives an empty list, never null.
	 */
	public List<DBMenu> getAllMenu() {
		List<DBMenu> menulist = new ArrayList<DBMenu>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_DBMENUS;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
			do {

				DBMenu menu = new DBMenu();
				// Indexes follow onCreate's column order: 0 ID, 1 DISABLED, 7 POSITION and 11
				// SERVERID are parsed as int, the rest are kept as strings; the same mapping is
				// repeated in every menu reader below.
				menu.setID(Integer.parseInt(cursor.getString(0)));
				menu.setDisabled(Integer.parseInt(cursor.getString(1)));
				menu.setIcon(cursor.getString(2));
				menu.setModule(cursor.getString(3));
				menu.setLink(cursor.getString(4));
				menu.setName(cursor.getString(5));
				menu.setParent(cursor.getString(6));
				menu.setPosition(Integer.parseInt(cursor.getString(7)));
				menu.setText(cursor.getString(8));
				menu.setOptions(cursor.getString(9));
				menu.setUpdatedOn(cursor.getString(10));
				menu.setServerID(Integer.parseInt(cursor.getString(11)));
				// Adding menu to list
				menulist.add(menu);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		// return database information list
		return menulist;
	}

	// Select a menu by name and parent
	public DBMenu getMenuByNameWithParent(String menuName, String menuParent) {
		// Returns the first row whose PARENT and NAME both match, or null when none does; if
		// several rows match, only the first the cursor yields is used.
		DBMenu menu = null;
		SQLiteDatabase db = this.getReadableDatabase();
		// The bound array lists menuParent before menuName because PARENT is the first
		// placeholder, the reverse of the method's parameter order.
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_DBMENUS + " WHERE "
				+ N_PARENT + "=? AND " + N_NAME + " =?", new String[] {
				menuParent, menuName });
		// Both branches close the cursor and the database before returning, so the null result
		// path releases them as well.
		if ((cursor != null) && (cursor.getCount() > 0)) {
			cursor.moveToFirst();

			menu = new DBMenu();
			menu.setID(Integer.parseInt(cursor.getString(0)));
			menu.setDisabled(Integer.parseInt(cursor.getString(1)));
			menu.setIcon(cursor.getString(2));
			menu.setModule(cursor.getString(3));
			menu.setLink(cursor.getString(4));
			menu.setName(cursor.getString(5));
			menu.setParent(cursor.getString(6));
			menu.setPosition(Integer.parseInt(cursor.getString(7)));
			menu.setText(cursor.getString(8));
			menu.setOptions(cursor.getString(9));
			menu.setUpdatedOn(cursor.getString(10));
			menu.setServerID(Integer.parseInt(cursor.getString(11)));
			cursor.close();
			db.close();
		} else {
			cursor.close();
			db.close();
			menu = null;
		}
		return menu;
	}

	/**
	 * Matches NAME alone, so a name used under several parents returns whichever of those rows the
	 * cursor yields first; no match gives null.
	 */
	public DBMenu getMenuByName(String menuName) {
		DBMenu menu = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_DBMENUS + " WHERE "
				+ N_NAME + " =?", new String[] { menuName });
		if ((cursor != null) && (cursor.getCount() > 0)) {
			cursor.moveToFirst();

			menu = new DBMenu();
			menu.setID(Integer.parseInt(cursor.getString(0)));
			menu.setDisabled(Integer.parseInt(cursor.getString(1)));
			menu.setIcon(cursor.getString(2));
			menu.setModule(cursor.getString(3));
			menu.setLink(cursor.getString(4));
			menu.setName(cursor.getString(5));
			menu.setParent(cursor.getString(6));
			menu.setPosition(Integer.parseInt(cursor.getString(7)));
			menu.setText(cursor.getString(8));
			menu.setOptions(cursor.getString(9));
			menu.setUpdatedOn(cursor.getString(10));
			menu.setServerID(Integer.parseInt(cursor.getString(11)));
			cursor.close();
			db.close();
		} else {
			cursor.close();
			db.close();
			menu = null;
		}
		return menu;
	}

	/**
	 * Matches MODULE alone and returns the first matching row or null, so with several menus on
	 * one module only one of them is seen.
	 */
	public DBMenu getMenuByModule(String menuModule) {
		DBMenu menu = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_DBMENUS + " WHERE "
				+ N_MODULE + " =?", new String[] { menuModule });
		if ((cursor != null) && (cursor.getCount() > 0)) {
			cursor.moveToFirst();

			menu = new DBMenu();
			menu.setID(Integer.parseInt(cursor.getString(0)));
			menu.setDisabled(Integer.parseInt(cursor.getString(1)));
			menu.setIcon(cursor.getString(2));
			menu.setModule(cursor.getString(3));
			menu.setLink(cursor.getString(4));
			menu.setName(cursor.getString(5));
			menu.setParent(cursor.getString(6));
			menu.setPosition(Integer.parseInt(cursor.getString(7)));
			menu.setText(cursor.getString(8));
			menu.setOptions(cursor.getString(9));
			menu.setUpdatedOn(cursor.getString(10));
			menu.setServerID(Integer.parseInt(cursor.getString(11)));
			cursor.close();
			db.close();
		} else {
			cursor.close();
			db.close();
			menu = null;
		}
		return menu;
	}

	// Select a menu by position and parent
	public DBMenu getMenuAtPositionWithParent(int menuPosition,
			String menuParent) {
		// menuPosition is bound as a string; POSITION has INTEGER affinity, so SQLite turns "3"
		// into 3 before comparing and the text parameter still matches a stored 3. No match within
		// that parent gives null.
		DBMenu menu = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_DBMENUS + " WHERE "
				+ N_PARENT + "=? AND " + N_POSITION + " =?", new String[] {
				menuParent, String.valueOf(menuPosition) });
		if ((cursor != null) && (cursor.getCount() > 0)) {

			cursor.moveToFirst();

			menu = new DBMenu();
			menu.setID(Integer.parseInt(cursor.getString(0)));
			menu.setDisabled(Integer.parseInt(cursor.getString(1)));
			menu.setIcon(cursor.getString(2));
			menu.setModule(cursor.getString(3));
			menu.setLink(cursor.getString(4));
			menu.setName(cursor.getString(5));
			menu.setParent(cursor.getString(6));
			menu.setPosition(Integer.parseInt(cursor.getString(7)));
			menu.setText(cursor.getString(8));
			menu.setOptions(cursor.getString(9));
			menu.setUpdatedOn(cursor.getString(10));
			menu.setServerID(Integer.parseInt(cursor.getString(11)));
			cursor.close();
			db.close();
		} else {
			cursor.close();
			db.close();
			menu = null;
		}
		return menu;
	}

	public List<DBMenu> getAllMenuWithParent(String menuParent) {
		List<DBMenu> menulist = new ArrayList<DBMenu>();
		// Select All Query
		SQLiteDatabase db = this.getReadableDatabase();

		// A null parent is replaced by the empty string, so it lists menus whose PARENT is '' and
		// not those whose PARENT is NULL, since = never matches NULL in SQL. Children come back
		// sorted by POSITION ascending.
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_DBMENUS + " WHERE "
				+ N_PARENT + "= ? ORDER BY " + N_POSITION + " ASC",
				new String[] { (menuParent == null ? "" : menuParent) });

		// looping through all rows and adding to list
		if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
			do {
				DBMenu menu = new DBMenu();
				menu.setID(Integer.parseInt(cursor.getString(0)));
				menu.setDisabled(Integer.parseInt(cursor.getString(1)));
				menu.setIcon(cursor.getString(2));
				menu.setModule(cursor.getString(3));
				menu.setLink(cursor.getString(4));
				menu.setName(cursor.getString(5));
				menu.setParent(cursor.getString(6));
				menu.setPosition(Integer.parseInt(cursor.getString(7)));
				menu.setText(cursor.getString(8));
				menu.setOptions(cursor.getString(9));
				menu.setUpdatedOn(cursor.getString(10));
				menu.setServerID(Integer.parseInt(cursor.getString(11)));

				// Adding menu to list
				menulist.add(menu);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();
		// return database information list
		return menulist;
	}

	public List<DBMenu> getAllMenuWithParent(String menuParent, int pageNumber,
			int recordsPerPage) {
		List<DBMenu> menulist = new ArrayList<DBMenu>();
		// Select one page of menus under the parent

		SQLiteDatabase db = this.getReadableDatabase();
		// The offset is pageNumber * recordsPerPage, so pages count from 0: pageNumber 2 with 10
		// per page gives LIMIT 20,10, the 21st to 30th children by POSITION. Both ints are joined
		// into the SQL text, and menuParent is bound as given, without the null-to-empty mapping
		// of the one-argument overload.
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_DBMENUS + " WHERE "
				+ N_PARENT + "=? ORDER BY " + N_POSITION + " ASC LIMIT "
				+ pageNumber * recordsPerPage + "," + recordsPerPage,
				new String[] { menuParent });
		// looping through all rows and adding to list
		if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
			do {
				DBMenu menu = new DBMenu();
				menu.setID(Integer.parseInt(cursor.getString(0)));
				menu.setDisabled(Integer.parseInt(cursor.getString(1)));
				menu.setIcon(cursor.getString(2));
				menu.setModule(cursor.getString(3));
				menu.setLink(cursor.getString(4));
				menu.setName(cursor.getString(5));
				menu.setParent(cursor.getString(6));
				menu.setPosition(Integer.parseInt(cursor.getString(7)));
				menu.setText(cursor.getString(8));
				menu.setOptions(cursor.getString(9));
				menu.setUpdatedOn(cursor.getString(10));
				menu.setServerID(Integer.parseInt(cursor.getString(11)));
				// Adding menu to list
				menulist.add(menu);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();
		// return database information list
		return menulist;
	}

	/*
	 * All DBSetting CRUD Operations ////////////////////////////
	 */
	public void addDBSetting(DBSetting setting) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		// Only KEY and VALUE are put, so a first insert of a key gets its ID from SQLite.
		values.put(S_KEY, setting.getKey());
		values.put(S_VALUE, setting.getValue());

		// Inserting Row, updating the existing key on conflict
		long result = db.insertWithOnConflict(TABLE_DBSETTINGS, null, values,
				SQLiteDatabase.CONFLICT_IGNORE);
		// With CONFLICT_IGNORE the insert returns -1 when the UNIQUE KEY already exists, and the
		// update then rewrites VALUE on the row found by KEY while keeping its ID: adding ("lang",
		// "en") then ("lang", "fr") leaves one row whose value is "fr".
		if (result < 0) {
			result = db.update(TABLE_DBSETTINGS, values, S_KEY + " = ?",
					new String[] { String.valueOf(setting.getKey()) });
		}
		db.close(); // Closing database connection
	}

	// Updating a Setting
	public int updateDBSetting(DBSetting setting) {
		// Finds the row by ID, not by KEY, so the setting must carry the ID it was read with, and
		// 0 is returned when no row has it. KEY is rewritten too; changing it to a key held by
		// another row breaks the UNIQUE constraint and update throws SQLiteConstraintException.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(S_KEY, setting.getKey());
		values.put(S_VALUE, setting.getValue());

		// updating row and return the result
		int result = db.update(TABLE_DBSETTINGS, values, S_ID + " = ?",
				new String[] { String.valueOf(setting.getID()) });
		db.close();
		return result;
	}

	/**
	 * Returns a setting only when the table holds exactly one row; with no rows, or with two or
	 * more keys stored, the result is null.
	 */
	public DBSetting getSetting() {
		DBSetting setting = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT  * FROM " + TABLE_DBSETTINGS;
		Cursor cursor = db.rawQuery(selectQuery, null);

		if ((cursor != null) && (cursor.getCount() == 1)) {
			cursor.moveToFirst();
			setting = new DBSetting(Integer.parseInt(cursor.getString(0)),
					cursor.getString(1), cursor.getString(2));
			cursor.close();
			db.close();
		} else { 
			cursor.close();
			db.close();
			setting = null;
		}
		return setting;
	}

	// Getting a Setting by key
	public DBSetting getSetting(String key) {
		// Because KEY is UNIQUE the count is 0 or 1, so the == 1 test comes down to found or not
		// found, and a missing key returns null.
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT  * FROM " + TABLE_DBSETTINGS + " WHERE "
				+ S_KEY + "=?";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { key });
		DBSetting setting;
		if ((cursor != null) && (cursor.getCount() == 1)) {
			cursor.moveToFirst();
			setting = new DBSetting(Integer.parseInt(cursor.getString(0)),
					cursor.getString(1), cursor.getString(2));
			cursor.close();
			db.close();
		} else {
			cursor.close();
			db.close();
			setting = null;
		}
		return setting;
	}

	/**
	 * Maps every row to a DBSetting through its setters, ID at index 0, KEY at 1 and VALUE at 2;
	 * an empty table gives an empty list.
	 */
	public List<DBSetting> getAllSetting() {
		List<DBSetting> settinglist = new ArrayList<DBSetting>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_DBSETTINGS;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
			do {
				DBSetting setting = new DBSetting();
				setting.setID(Integer.parseInt(cursor.getString(0)));
				setting.setKey(cursor.getString(1));
				setting.setValue(cursor.getString(2));

				// Adding setting to list
				settinglist.add(setting);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		// return database information list
		return settinglist;
	}

	// Deleting all Settings
	public void deleteSetting() {
		// Empties DBSettings row by row by ID, the same pattern as deleteAllMenu; an empty table
		// leaves the loop unentered.
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT  * FROM " + TABLE_DBSETTINGS;
		Cursor cursor = db.rawQuery(selectQuery, null);
		// looping through all rows and deleting each one
		if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
			do {
				db.delete(TABLE_DBSETTINGS, S_ID + " = ?",
						new String[] { String.valueOf(Integer.parseInt(cursor
								.getString(0))) });
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
	}

	/**
	 * All DBUser CRUD Operations
	 */
	public void addDBUser(DBUser user) {
		// ID is left out, so each call creates a new row; CONFLICT_REPLACE has no UNIQUE column to
		// match, so two adds of the same person store two users, and a failed insert writes -1
		// into the user's ID.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();

		// A stored IS_LOGGED_IN of 1 is what getCurrentUser selects on.
		values.put(U_IS_LOGGED_IN, user.getIS_LOGGED_IN());
		values.put(U_ADDRESS, user.getADDRESS());
		values.put(U_AVATAR_NAME, user.getAVATAR_NAME());
		values.put(U_AVATAR_URL, user.getAVATAR_URL());
		values.put(U_CITY, user.getCITY());
		values.put(U_DISPLAY_NAME, user.getDISPLAY_NAME());
		values.put(U_DOB, user.getDOB());
		values.put(U_EMAIL, user.getEMAIL());
		values.put(U_FACEBOOK_ID, user.getFACEBOOK_ID());
		values.put(U_FIRST_NAME, user.getFIRST_NAME());
		values.put(U_GENDER, user.getGENDER());
		values.put(U_LAST_LOGIN, user.getLAST_LOGIN());
		values.put(U_LAST_NAME, user.getLAST_NAME());
		values.put(U_PHONE, user.getPHONE());
		values.put(U_REGISTER_WITH, user.getREGISTER_WITH());
		values.put(U_SETTING_EMAIL, user.getSETTING_EMAIL());
		values.put(U_TWITTER, user.getTWITTER());
		values.put(U_USERNAME, user.getUSERNAME());
		values.put(U_IPCODE, user.getIPCODE());
		// Inserting Row; the user takes the new row's id, so a later updateDBUser finds it
		user.setID((int) db.insertWithOnConflict(TABLE_DBUSERS, null, values,
				SQLiteDatabase.CONFLICT_REPLACE));
		db.close(); // Closing database connection
	}

	// Getting single DBUser
	public DBUser getDBUser(int id) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_DBUSERS, new String[] { U_ID,
				U_IS_LOGGED_IN, U_ADDRESS, U_AVATAR_NAME, U_AVATAR_URL, U_CITY,
				U_DISPLAY_NAME, U_DOB, U_EMAIL, U_FACEBOOK_ID, U_FIRST_NAME,
				U_GENDER, U_LAST_LOGIN, U_LAST_NAME, U_PHONE, U_REGISTER_WITH,
				U_SETTING_EMAIL, U_TWITTER, U_USERNAME, U_IPCODE }, U_ID + "=?",
				new String[] { String.valueOf(id) }, null, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
		}

		// The projection lists all twenty columns in table order, so indexes 0 to 19 line up with
		// the DBUser constructor's arguments, with ID and IS_LOGGED_IN parsed as int.
		DBUser user = new DBUser(Integer.parseInt(cursor.getString(0)),
				Integer.parseInt(cursor.getString(1)), cursor.getString(2),
				cursor.getString(3), cursor.getString(4), cursor.getString(5),
				cursor.getString(6), cursor.getString(7), cursor.getString(8),
				cursor.getString(9), cursor.getString(10),
				cursor.getString(11), cursor.getString(12),
				cursor.getString(13), cursor.getString(14),
				cursor.getString(15), cursor.getString(16),
				cursor.getString(17), cursor.getString(18), cursor.getString(19));
		cursor.close();
		db.close();
		return user;
	}

	// Getting All DBUsers
	public List<DBUser> getAllDBUsers() {
		List<DBUser> userlist = new ArrayList<DBUser>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_DBUSERS;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				DBUser user = new DBUser();
				// Same 0 to 19 mapping as getDBUser, applied through setters to each row; an empty
				// table gives an empty list.
				user.setID(Integer.parseInt(cursor.getString(0)));
				user.setIS_LOGGED_IN(Integer.parseInt(cursor.getString(1)));
				user.setADDRESS(cursor.getString(2));
				user.setAVATAR_NAME(cursor.getString(3));
				user.setAVATAR_URL(cursor.getString(4));
				user.setCITY(cursor.getString(5));
				user.setDISPLAY_NAME(cursor.getString(6));
				user.setDOB(cursor.getString(7));
				user.setEMAIL(cursor.getString(8));
				user.setFACEBOOK_ID(cursor.getString(9));
				user.setFIRST_NAME(cursor.getString(10));
				user.setGENDER(cursor.getString(11));
				user.setLAST_LOGIN(cursor.getString(12));
				user.setLAST_NAME(cursor.getString(13));
				user.setPHONE(cursor.getString(14));
				user.setREGISTER_WITH(cursor.getString(15));
				user.setSETTING_EMAIL(cursor.getString(16));
				user.setTWITTER(cursor.getString(17));
				user.setUSERNAME(cursor.getString(18));
				user.setIPCODE(cursor.getString(19));

				// Adding userDetails to list
				userlist.add(user);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		// return database information list
		return userlist;
	}

	// Updating a DBUser
	public int updateDBUser(DBUser user) {
		// Finds the row by the user's ID, so an object that never got an ID from the table or from
		// addDBUser changes no row and 0 is returned; otherwise every column but ID is
		// overwritten, and null fields become NULL.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(U_IS_LOGGED_IN, user.getIS_LOGGED_IN());
		values.put(U_ADDRESS, user.getADDRESS());
		values.put(U_AVATAR_NAME, user.getAVATAR_NAME());
		values.put(U_AVATAR_URL, user.getAVATAR_URL());
		values.put(U_CITY, user.getCITY());
		values.put(U_DISPLAY_NAME, user.getDISPLAY_NAME());
		values.put(U_DOB, user.getDOB());
		values.put(U_EMAIL, user.getEMAIL());
		values.put(U_FACEBOOK_ID, user.getFACEBOOK_ID());
		values.put(U_FIRST_NAME, user.getFIRST_NAME());
		values.put(U_GENDER, user.getGENDER());
		values.put(U_LAST_LOGIN, user.getLAST_LOGIN());
		values.put(U_LAST_NAME, user.getLAST_NAME());
		values.put(U_PHONE, user.getPHONE());
		values.put(U_REGISTER_WITH, user.getREGISTER_WITH());
		values.put(U_SETTING_EMAIL, user.getSETTING_EMAIL());
		values.put(U_TWITTER, user.getTWITTER());
		values.put(U_USERNAME, user.getUSERNAME());
		values.put(U_IPCODE, user.getIPCODE());
		// updating row and return the result
		int result = db.update(TABLE_DBUSERS, values, U_ID + " = ?",
				new String[] { String.valueOf(user.getID()) });
		db.close();
		return result;
	}

	// Deleting a DBUser
	public void deleteDBUser(DBUser user) {
		// Only the user's ID is used; an ID with no row deletes nothing and raises no error.
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_DBUSERS, U_ID + " = ?",
				new String[] { String.valueOf(user.getID()) });
		db.close();
	}

	// Getting DBUsers Count
	public int getDBUsersCount() {
		// Counts by running a full SELECT and reading the cursor's row count, so it returns 0 on
		// an empty table.
		String countQuery = "SELECT  * FROM " + TABLE_DBUSERS;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int result = cursor.getCount();
		cursor.close();
		db.close();
		return result;
	}
	
	// Get Current User
	public DBUser getCurrentUser() {
		SQLiteDatabase db = this.getReadableDatabase();
		int loggedIn = 1;
		// loggedIn is bound as "1" and compared with the INTEGER column, whose affinity turns it
		// into 1. The first matching row the cursor yields is returned, so with two users marked
		// logged in only one is seen, and with none the result is null.
		Cursor cursor = db.query(TABLE_DBUSERS, new String[] { U_ID, U_IS_LOGGED_IN, U_ADDRESS, U_AVATAR_NAME, U_AVATAR_URL, U_CITY, U_DISPLAY_NAME, U_DOB, U_EMAIL, U_FACEBOOK_ID, U_FIRST_NAME, U_GENDER, U_LAST_LOGIN, U_LAST_NAME, U_PHONE, U_REGISTER_WITH, U_SETTING_EMAIL, U_TWITTER, U_USERNAME, U_IPCODE }, U_IS_LOGGED_IN + "=?",
				new String[] { String.valueOf(loggedIn) }, null, null, null, null);
		DBUser user = null;
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			user = new DBUser(Integer.parseInt(cursor.getString(0)), Integer.parseInt(cursor.getString(1)), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), 
					cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getString(15), cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19));
			cursor.close();
			db.close();
		} else {
			cursor.close();
			db.close();
			user = null;
		}
		return user;
	}

	/**
	 * All DBMessage CRUD Operations
	 */
	public void addDBMessage(DBMessage message) {
        SQLiteDatabase db = this.getWritableDatabase();
        
		ContentValues values = new ContentValues();
		// The caller's ID is stored as the key, so adding a message whose ID is already present
		// makes CONFLICT_IGNORE return -1, and the flags are then written through updateDBMessage.
		values.put(M_ID, message.getID());
		values.put(M_IS_READ, message.getIS_READ());
		values.put(M_IS_ARCHIVE, message.getIS_ARCHIVE());
		
		long result = db.insertWithOnConflict(TABLE_DBMESSAGES, null, values, SQLiteDatabase.CONFLICT_IGNORE);
		if (result < 0) {
			result = updateDBMessage(message);
		}
		db.close(); // Closing database connection		
	}

	// Getting single DBMessage
	public DBMessage getDBMessage(int id) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_DBMESSAGES, new String[] { M_ID,
				M_IS_READ, M_IS_ARCHIVE }, M_ID + "=?",
				new String[] { String.valueOf(id) }, null, null, null, null);
		if (cursor != null)
			cursor.moveToFirst();

		// Columns come back as ID, IS_READ, IS_ARCHIVE at indexes 0 to 2, each parsed as int for
		// the constructor.
		DBMessage message = new DBMessage(Integer.parseInt(cursor.getString(0)),
				Integer.parseInt(cursor.getString(1)),
				Integer.parseInt(cursor.getString(2)));
		cursor.close();
		db.close();
		return message;
	}
	
	// Getting all archived messages's id
	public List<Integer> getAllDBMessagesArchived() {
		// Returns only the ids, in cursor order, of rows whose IS_ARCHIVE is 1; an empty table or
		// no archived rows gives an empty list.
		List<Integer> list = new ArrayList<Integer>();
		// Select All Query
		String selectQuery = "SELECT " + M_ID + " FROM " + TABLE_DBMESSAGES + " WHERE " + M_IS_ARCHIVE + " = 1 ";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		if (cursor.moveToFirst()) {
			do {
				int id;

				id = Integer.parseInt(cursor.getString(0));
				
				// Adding message id to list
				list.add(id);
			} while (cursor.moveToNext());
		}
		// return id list
		cursor.close();
		db.close();
		return list;
	}
	

	// Getting all read messages's id
	public List<Integer> getAllDBMessagesRead() {
		// Returns only the ids of rows whose IS_READ is 1; IS_ARCHIVE plays no part, so an id can
		// appear in both this list and the archived one.
		List<Integer> list = new ArrayList<Integer>();
		// Select All Query
		String selectQuery = "SELECT " + M_ID + " FROM " + TABLE_DBMESSAGES + " WHERE " + M_IS_READ + " = 1 ";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		if (cursor.moveToFirst()) {
			do {
				int id;

				id = Integer.parseInt(cursor.getString(0));
				
				// Adding message id to list
				list.add(id);
			} while (cursor.moveToNext());
		}
		// return id list
		cursor.close();
		db.close();
		return list;
	}

	// Getting All DBMessages
	public List<DBMessage> getAllDBMessages() {
		// Maps each row's three integer columns through the setters; an empty table gives an empty
		// list.
		List<DBMessage> messagelist = new ArrayList<DBMessage>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_DBMESSAGES;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				DBMessage message = new DBMessage();
				message.setID(Integer.parseInt(cursor.getString(0)));
				message.setIS_READ(Integer.parseInt(cursor.getString(1)));
				message.setIS_ARCHIVE(Integer.parseInt(cursor.getString(2)));

				// Adding message to list
				messagelist.add(message);
			} while (cursor.moveToNext());
		}
		// return database information list
		cursor.close();
		db.close();
		return messagelist;
	}

	// Updating a DBMessage
	public int updateDBMessage(DBMessage message) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		// ID is put as well, but the WHERE uses the same ID, so the key is rewritten to itself;
		// since ID is the primary key the result is 1 when the message exists and 0 otherwise.
		values.put(M_ID, message.getID());
		values.put(M_IS_READ, message.getIS_READ());
		values.put(M_IS_ARCHIVE, message.getIS_ARCHIVE());

		// updating row and return the result
		int result = db.update(TABLE_DBMESSAGES, values, M_ID + " = ?",
				new String[] { String.valueOf(message.getID()) });
		db.close();
		return result;
	}

	// Deleting a DBMessage
	public void deleteDBMessage(DBMessage message) {
		// Only the message's ID is used; an absent ID deletes nothing.
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_DBMESSAGES, M_ID + " = ?",
				new String[] { String.valueOf(message.getID()) });
		db.close();
	}

	// Getting DBMessages Count
	public int getDBMessagesCount() {
		// Counts by a full SELECT and the cursor's row count.
		String countQuery = "SELECT  * FROM " + TABLE_DBMESSAGES;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}

	/**
	 * All DBCache CRUD Operations
	 */
	public void addDBCache(DBCache cache) {
		// ID is not put, so each call adds a new row and several caches can share one MENUID;
		// getCachesByMenuId returns all of them and deleteDBCacheByMenuId removes all of them.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(C_MENU_ID, cache.getMenuID());
		values.put(C_MODULE, cache.getModule());
		values.put(C_DATA, cache.getData());
		values.put(C_CACHED_DATE, cache.getCachedDate());

		// Inserting Row
		db.insertWithOnConflict(TABLE_DBCACHES, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);

		db.close(); // Closing database connection
	}

	public DBCache getDBCache(String id) {
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT  * FROM " + TABLE_DBCACHES + " WHERE "
				+ C_ID + "=?";
		// The id string is bound against the INTEGER PRIMARY KEY, whose affinity turns "12" into
		// 12, so at most one row matches and no match returns null.
		Cursor cursor = db.rawQuery(selectQuery, new String[] { id });
		DBCache cache;
		if ((cursor != null) && (cursor.getCount() == 1)) {
			cursor.moveToFirst();
			// Argument order is ID and MENUID parsed as int, then MODULE, DATA and CACHEDDATE as
			// strings, matching onCreate's column order.
			cache = new DBCache(Integer.parseInt(cursor.getString(0)),
					Integer.parseInt(cursor.getString(1)), cursor.getString(2),
					cursor.getString(3), cursor.getString(4));
			cursor.close();
			db.close();
		} else {
			cursor.close();
			db.close();
			cache = null;
		}
		return cache;
	}

	public List<DBCache> getCachesByMenuId(int menuId) {
		List<DBCache> cachelist = new ArrayList<DBCache>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_DBCACHES + " WHERE "
				+ C_MENU_ID + " = " + String.valueOf(menuId);

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
			do {

				DBCache cache = new DBCache();
				cache.setID(Integer.parseInt(cursor.getString(0)));
				cache.setMenuID(Integer.parseInt(cursor.getString(1)));
				cache.setModule(cursor.getString(2));
				cache.setData(cursor.getString(3));
				cache.setCachedDate(cursor.getString(4));

				// Adding cache to list
				cachelist.add(cache);
			} while (cursor.moveToNext());
		}
		// return database information list
		cursor.close();
		db.close();
		return cachelist;
	}

	/**
	 * Returns every cache row with no ORDER BY, using the same index mapping as getCachesByMenuId;
	 * an empty table gives an empty list.
	 */
	public List<DBCache> getAllCache() {
		List<DBCache> cachelist = new ArrayList<DBCache>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_DBCACHES;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
			do {

				DBCache cache = new DBCache();
				cache.setID(Integer.parseInt(cursor.getString(0)));
				cache.setMenuID(Integer.parseInt(cursor.getString(1)));
				cache.setModule(cursor.getString(2));
				cache.setData(cursor.getString(3));
				cache.setCachedDate(cursor.getString(4));

				// Adding cache to list
				cachelist.add(cache);
			} while (cursor.moveToNext());
		}
		// return database information list
		cursor.close();
		db.close();
		return cachelist;
	}

	// Deleting all caches
	public void deleteDBCache() {
		// Empties DBCaches row by row by ID, the same pattern as the other delete-all methods.
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT  * FROM " + TABLE_DBCACHES;
		Cursor cursor = db.rawQuery(selectQuery, null);

		if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
			do {
				db.delete(TABLE_DBCACHES, C_ID + " = ?",
						new String[] { String.valueOf(Integer.parseInt(cursor
								.getString(0))) });
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
	}

	public void deleteDBCacheByMenuId(int menuId) {

		SQLiteDatabase db = this.getWritableDatabase();
		// Selects the rows of one menu with the same literal comparison as getCachesByMenuId and
		// deletes each by its ID; a menu with no caches deletes nothing.
		String selectQuery = "SELECT  * FROM " + TABLE_DBCACHES + " WHERE "
				+ C_MENU_ID + " = " + String.valueOf(menuId);
		Cursor cursor = db.rawQuery(selectQuery, null);

		if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
			do {
				db.delete(TABLE_DBCACHES, C_ID + " = ?", new String[] { String
						.valueOf(Integer.parseInt(cursor.getString(0))) });
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
	}

	// Updating a Cache by ID
	public int updateDBCache(DBCache cache) {
		// Finds the row by the cache's ID and rewrites MENUID, MODULE, DATA and CACHEDDATE;
		// returns 1 when the row exists and 0 otherwise.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(C_MENU_ID, cache.getMenuID());
		values.put(C_MODULE, cache.getModule());
		values.put(C_DATA, cache.getData());
		values.put(C_CACHED_DATE, cache.getCachedDate());

		// updating row and return the result
		int result = db.update(TABLE_DBCACHES, values, C_ID + " = ?",
				new String[] { String.valueOf(cache.getID()) });
		db.close();
		return result;
	}
	
	/**
	 * All DBIbeacon CRUD Operations
	 */
	public void addDBIbeacon(DBIbeacon ibeacon) {

		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		// Unlike the menu and cache inserts, the beacon's own ID is put, so a second add with the
		// same ID hits the primary key and CONFLICT_IGNORE returns -1.
		values.put(I_ID, ibeacon.getId());
		values.put(I_UUID, ibeacon.getUuid());
		values.put(I_MAJOR, ibeacon.getMajor());
		values.put(I_MINOR, ibeacon.getMinor());
		values.put(I_TITLE, ibeacon.getTitle());
		values.put(I_LOCATION, ibeacon.getLocation());
		values.put(I_MESSAGE, ibeacon.getMessage());
		values.put(I_URL, ibeacon.getUrl());
		values.put(I_ZONE_TEMPLATE, ibeacon.getZoneTemplate());
		values.put(I_ZONE_MESSAGE, ibeacon.getZoneMessage());
		values.put(I_ZONE_OTHER_MES, ibeacon.getZoneOtherMes());  
		values.put(I_IS_ACTIVATED, ibeacon.getIsActivated());
		values.put(I_LAST_SENT, ibeacon.getLastSent());
		values.put(I_COOLDOWN, ibeacon.getCooldown());
		
		// insert row; if it exists, update it but keep its last sent time
		long result = db.insertWithOnConflict(TABLE_DBIBEACONS, null, values,
				SQLiteDatabase.CONFLICT_IGNORE);
		if (result < 0) {
			// Removing LAST_SENT only shapes the update; a first insert still stores the value the
			// beacon carries.
			values.remove(I_LAST_SENT);
		 	result = db.update(TABLE_DBIBEACONS, values, I_ID+" = ?",
		        new String[] { String.valueOf(ibeacon.getId()) });
		}
		db.close();
	}

	// Updating a ibeacon
	public int updateDBIbeacon(DBIbeacon ibeacon) {

		// Writes every column by ID, LAST_SENT included, and returns the number of rows changed;
		// in this class it is the method that can change the LAST_SENT of a beacon already stored.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(I_ID, ibeacon.getId());
		values.put(I_UUID, ibeacon.getUuid());
		values.put(I_MAJOR, ibeacon.getMajor());
		values.put(I_MINOR, ibeacon.getMinor());
		values.put(I_TITLE, ibeacon.getTitle());
		values.put(I_LOCATION, ibeacon.getLocation());
		values.put(I_MESSAGE, ibeacon.getMessage());
		values.put(I_URL, ibeacon.getUrl());
		values.put(I_ZONE_TEMPLATE, ibeacon.getZoneTemplate());
		values.put(I_ZONE_MESSAGE, ibeacon.getZoneMessage());
		values.put(I_ZONE_OTHER_MES, ibeacon.getZoneOtherMes());  
		values.put(I_IS_ACTIVATED, ibeacon.getIsActivated());
		values.put(I_LAST_SENT, ibeacon.getLastSent());
		values.put(I_COOLDOWN, ibeacon.getCooldown());

		// 1. update row
		int result = db.update(TABLE_DBIBEACONS, values, I_ID + " = ?",
				new String[] { String.valueOf(ibeacon.getId()) });
		// 2. get row to confirm
		String selectQuery = "SELECT  * FROM " + TABLE_DBIBEACONS + " WHERE "
				+ I_MAJOR + " = ? AND " + I_MINOR + " = ? ";

		Cursor cursor = db.rawQuery(selectQuery,
				new String[] { String.valueOf(ibeacon.getMajor()), ibeacon.getMinor() });
		cursor.moveToFirst();
		cursor.close();

		db.close(); // Closing database connection
		return result;
	}
	
	// Getting a DBIbeacon by major and minor
	public DBIbeacon getIbeacon(int major, int minor) {
		DBIbeacon ibeacon;
		SQLiteDatabase db = this.getReadableDatabase();

		String selectQuery = "SELECT  * FROM " + TABLE_DBIBEACONS + " WHERE "
				+ I_MAJOR + " = ? AND " + I_MINOR + " = ? ";

		// major and minor are bound as strings and MAJOR and MINOR are TEXT, so a row matches only
		// when it holds the same decimal text: 5 matches '5' but not '05'.
		Cursor cursor = db.rawQuery(selectQuery,
				new String[] { String.valueOf(major), String.valueOf(minor) });

		// Exactly one match is required; no match, or two beacons stored with the same major and
		// minor, gives null.
		if ((cursor != null) && (cursor.getCount() == 1)) {
			cursor.moveToFirst();
			ibeacon = new DBIbeacon(Integer.parseInt(cursor.getString(0)),
					cursor.getString(1), cursor.getString(2), 
					cursor.getString(3), cursor.getString(4), 
					cursor.getString(5), cursor.getString(6), 
					cursor.getString(7), cursor.getString(8), 
					cursor.getString(9), cursor.getString(10), 
					cursor.getString(11), cursor.getString(12), 					
					cursor.getString(13));

			cursor.close();
			db.close();
		} else {
			cursor.close();
			db.close();
			ibeacon = null;
		}
		return ibeacon;
	}


	// Get all ibeacons
	public List<DBIbeacon> getAllIbeacons() {
		List<DBIbeacon> list = new ArrayList<DBIbeacon>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_DBIBEACONS;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
			do {
				// Every row is built with the same fourteen-argument mapping as getIbeacon, only
				// ID parsed as int; an empty table gives an empty list.
				DBIbeacon ibeacon = new DBIbeacon(Integer.parseInt(cursor.getString(0)),
						cursor.getString(1), cursor.getString(2), 
						cursor.getString(3), cursor.getString(4), 
						cursor.getString(5), cursor.getString(6), 
						cursor.getString(7), cursor.getString(8), 
						cursor.getString(9), cursor.getString(10), 
						cursor.getString(11), cursor.getString(12), 					
						cursor.getString(13));

				// Adding ibeacon to list
				list.add(ibeacon);
			} while (cursor.moveToNext());
		}
		// return ibeacon list
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Empties DBIbeacons row by row by ID, the same pattern as the other delete-all methods.
	 */
	public void deleteDBIbeacons() {
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT  * FROM " + TABLE_DBIBEACONS;
		Cursor cursor = db.rawQuery(selectQuery, null);

		if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
			do {
				db.delete(TABLE_DBIBEACONS, I_ID + " = ?",
						new String[] { String.valueOf(Integer.parseInt(cursor
								.getString(0))) });
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
	}


	/*
	 * All DBMsgQueue CRUD Operations ////////////////////////////
	 */
	public void addDBMsgQueue(DBMsgQueue queue) {
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put(Q_ID, queue.getId());
		values.put(Q_TITLE, queue.getTitle());
		values.put(Q_MESSAGE, queue.getMessage());
		values.put(Q_URL, queue.getUrl());
		// STATUS is set to "waiting" whatever the object holds, on the insert and on the conflict
		// update alike, so re-adding an id already marked "sent" puts it back among the rows the
		// unsent readers return.
		values.put(Q_STATUS, "waiting");  
		
		// insert row; if it exists, update it
		long result = db.insertWithOnConflict(TABLE_DBMSGQUEUE, null, values,
				SQLiteDatabase.CONFLICT_IGNORE);
		if (result < 0) {
		 	// This branch runs when the queue's ID already exists, since CONFLICT_IGNORE makes the
		 	// insert return -1 on the primary key.
		 	result = db.update(TABLE_DBMSGQUEUE, values, Q_ID + " = ?",
		        new String[] { String.valueOf(queue.getId()) });
		}
		db.close();
	}

	// Updating a message queue entry
	public int updateDBMsgQueue(DBMsgQueue queue) {

		// Writes the object's status as given, so unlike addDBMsgQueue it can move a row to any
		// status, including back to "waiting".
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(Q_ID, queue.getId());
		values.put(Q_TITLE, queue.getTitle());
		values.put(Q_MESSAGE, queue.getMessage());
		values.put(Q_URL, queue.getUrl());
		values.put(Q_STATUS, queue.getStatus());  

		// 1. update row
		int result = db.update(TABLE_DBMSGQUEUE, values, Q_ID + " = ?",
			new String[] { String.valueOf(queue.getId()) });

		db.close(); // Closing database connection
		return result;
	}

	// Getting a queue by id
	public DBMsgQueue getMsgQueue(String key) {
		DBMsgQueue queue;
		SQLiteDatabase db = this.getReadableDatabase();

		String selectQuery = "SELECT  * FROM " + TABLE_DBMSGQUEUE + " WHERE "
			+ Q_ID + " = ?";

		// The key string is bound against the INTEGER PRIMARY KEY, so "7" matches id 7 through
		// column affinity; no match gives null.
		Cursor cursor = db.rawQuery(selectQuery,
				new String[] { key });

		if ((cursor != null) && (cursor.getCount() == 1)) {
			cursor.moveToFirst();
			queue = new DBMsgQueue(Integer.parseInt(cursor.getString(0)),
				cursor.getString(1), cursor.getString(2), 
				cursor.getString(3), cursor.getString(4));

			cursor.close();
			db.close();
		} else {
			cursor.close();
			db.close();
			queue = null;
		}
		return queue;
	}


	// Get all queued messages with the given status
	public List<DBMsgQueue> getAllMsgQueue(String status) {
		// Read-only: it lists rows with the given status without changing any of them, unlike the
		// two unsent readers.
		List<DBMsgQueue> list = new ArrayList<DBMsgQueue>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_DBMSGQUEUE +
			" WHERE "+ Q_STATUS + " = ?";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { status });

		// looping through all rows and adding to list
		if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
			do {
				DBMsgQueue queue = new DBMsgQueue(
					Integer.parseInt(cursor.getString(0)),
					cursor.getString(1), cursor.getString(2), 
					cursor.getString(3), cursor.getString(4));

				// Adding queue entry to list
				list.add(queue);
			} while (cursor.moveToNext());
		}
		// return queue list
		cursor.close();
		db.close();
		return list;
	}

	public JSONArray getStringAllMsgQueueUnsent() {
		JSONArray list = new JSONArray();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_DBMSGQUEUE +
			" WHERE "+ Q_STATUS + " = ?";

		// The writable database is needed because the rows read here are marked sent before the
		// method returns.
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { "waiting" });
		List<DBMsgQueue> sent = new ArrayList<DBMsgQueue>();

		// each waiting row is added as a JSON object and marked as sent once the cursor is read
		if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
			do {

				DBMsgQueue queue = new DBMsgQueue(Integer.parseInt(cursor.getString(0)), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4));
				JSONObject obj = new JSONObject();
				// Each object gets one key per column, named ID, TITLE, MESSAGE, URL and STATUS,
				// with every value as a string, so an id comes out as "3" rather than 3 and STATUS
				// reads "waiting", since the row is not marked until after the loop.
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					try {
						obj.put(cursor.getColumnName(i), cursor.getString(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}	
				list.put(obj);
				// The status change on this object only collects the id for the update loop;
				// nothing is written yet.
				queue.setStatus("sent");
				sent.add(queue);
			} while (cursor.moveToNext());
		}
		
		// return queue list
		cursor.close();
		// The updates run after the cursor is closed, over the collected ids: with waiting rows 3
		// and 7 the array holds two objects and both rows become "sent", so a second call returns
		// an empty array unless new rows were queued.
		ContentValues values = new ContentValues();
		values.put(Q_STATUS, "sent");
		for (DBMsgQueue queue : sent)
			db.update(TABLE_DBMSGQUEUE, values, Q_ID + " = ?", new String[] { String.valueOf(queue.getId()) });
		db.close();
		return list;
	}
	

	public List<DBMsgQueue> getAllMsgQueueUnsent() {
		List<DBMsgQueue> list = new ArrayList<DBMsgQueue>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_DBMSGQUEUE +
			" WHERE "+ Q_STATUS + " = ?";

		SQLiteDatabase db = this.getWritableDatabase();
		// Fetches only rows still marked "waiting", the status addDBMsgQueue stores.
		Cursor cursor = db.rawQuery(selectQuery, new String[] { "waiting" });

		// looping through all rows and adding to list; they are marked sent once the cursor is read
		if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
			do {
				
				DBMsgQueue queue = new DBMsgQueue(
					Integer.parseInt(cursor.getString(0)),
					cursor.getString(1), cursor.getString(2), 
					cursor.getString(3), cursor.getString(4));

				// Adding queue entry to list
				list.add(queue);
				// setStatus runs on the object already added to the list, so the returned entries
				// read "sent", matching what the loop below writes to their rows.
				queue.setStatus("sent");
			} while (cursor.moveToNext());
		}
		// return queue list
		cursor.close();
		ContentValues values = new ContentValues();
		values.put(Q_STATUS, "sent");
		// Rows are marked sent as soon as they are fetched, in the same call, before the caller
		// does anything with the returned list.
		for (DBMsgQueue queue : list)
			db.update(TABLE_DBMSGQUEUE, values, Q_ID + " = ?", new String[] { String.valueOf(queue.getId()) });
		db.close();
		return list;
	}


	// Get all queued messages
	public List<DBMsgQueue> getAllMsgQueue() {
		// Returns every queue row whatever its status and changes none of them; an empty table
		// gives an empty list.
		List<DBMsgQueue> list = new ArrayList<DBMsgQueue>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_DBMSGQUEUE;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
			do {
				DBMsgQueue queue = new DBMsgQueue(
					Integer.parseInt(cursor.getString(0)),
					cursor.getString(1), cursor.getString(2), 
					cursor.getString(3), cursor.getString(4));

				// Adding queue entry to list
				list.add(queue);
			} while (cursor.moveToNext());
		}
		// return queue list
		cursor.close();
		db.close();
		return list;
	}


	/**
	 * Empties DBMsgQueue row by row by ID, discarding waiting and sent entries alike.
	 */
	public void deleteDBMsgQueues() {
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT  * FROM " + TABLE_DBMSGQUEUE;
		Cursor cursor = db.rawQuery(selectQuery, null);

		if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
			do {
				db.delete(TABLE_DBMSGQUEUE, Q_ID + " = ?",
						new String[] { String.valueOf(Integer.parseInt(cursor
								.getString(0))) });
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
	}

}
