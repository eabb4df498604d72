package in.lanmenia.wgt.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import in.lanmenia.wgt.constants.Constants;
import in.lanmenia.wgt.model.NotificationModel;

import java.util.ArrayList;

public class DBHandler extends SQLiteOpenHelper {

    public final static String DB_NAME = "Agam.db";
    public final static int DB_VERSION = 1;
    public static final String TABLE_NAME = "notification";
    private final static String KEY_ID = "id";
    private final static String KEY_TITLE = "title";
    private final static String KEY_MESSAGE = "message";
    private final static String KEY_DATE = "date";
    private final static String KEY_USER = "user";
    private Context context;

    //Constructor for our databse handler class.
    public DBHandler(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * getNotifications reads these columns by position (0 id, 1 title, 2 message, 3 date), so
     * their order must not change. id is INTEGER PRIMARY KEY, so SQLite assigns it when an insert
     * leaves it out.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        //Creating our table in our database
        db.execSQL("CREATE TABLE " + TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_TITLE + " TEXT," + KEY_MESSAGE + " TEXT," + KEY_DATE + " TEXT ," + KEY_USER + " TEXT" + ");");
    }

    /**
     * Any version bump drops the table, so every stored notification is lost rather than migrated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        //This will get executed if we will change our database version.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    //Function that will add a new Record to our Database.
    public void insertRecord(ContentValues cv) {

        // The ContentValues keys must be the column names above. A failed insert returns -1, and
        // that result is ignored here.
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLE_NAME, null, cv);
        db.close();

    }

    //Function that will delete a Record from our database.
    public void deleteRecord(String id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_NAME, KEY_ID + " = ?", new String[]{id});
        db.close();
    }

    //Function that will return us a list object of all our Records.
    public ArrayList<NotificationModel> getNotifications() {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String user = pref.getString(Constants.TAG_USERNAME, "");

        //Creating an ArrayList to store our list
        ArrayList<NotificationModel> mList = new ArrayList<>();
        //Getting access to our database
        SQLiteDatabase db = getWritableDatabase();
        //This is the cursor that will carry values one by one
        Cursor cursor = db.rawQuery("SELECT  * FROM " + TABLE_NAME + "  ORDER BY date DESC",
                null);
        //The values are getting transfered from our cursor object to our ArrayList by using the loop.
        if (cursor.moveToFirst()) {
            // date is TEXT, so rows are sorted as strings. They come out newest first only if the
            // stored format sorts that way.
            do {
                NotificationModel obj = new NotificationModel();
                obj.setId(cursor.getString(0));
                obj.setMessage(cursor.getString(2));
                obj.setTitle(cursor.getString(1));
                obj.setDate(cursor.getString(3));
                obj.setChecked(false);

                mList.add(obj);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // Empty when the table has no rows, and every entry starts unchecked.
        return mList;
    }
}
