/*
 * Keeps small pieces of app state in a local SQLite database with three tables: a minimize status,
 * a pair of transaction session statuses, and the details of one OTP page keyed by bank host name.
 * Each writer empties its table before inserting, so a table written only through these methods
 * holds at most one row. The readers take that row by column index, and the status readers need
 * their update method to have run first, since they read the first row without checking that one
 * exists. Any schema version change drops all three tables and recreates them, losing what they
 * held.
 */
package SqlliteHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import datamodels.OtpDetailDataModel;

/**
 * Owns the schema and is the only access path shown for these tables; every method opens the
 * database through getWritableDatabase.
 */
public class PWEDbHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper opens the file lazily, so onCreate or onUpgrade runs on the first
     * getWritableDatabase call, not here.
     */
    public PWEDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Changing this number makes existing installs run onUpgrade or onDowngrade, which wipes every
     * table.
     */
    public static final int DATABASE_VERSION = 4;
    public static final String DATABASE_NAME = "PWEDatabase.db";
    public static final String MIN_TABLE_NAME = "minimize_status";
    public static final String TXN_SESSION_TABLE = "txn_session_manager";
    public static final String OTP_HELPER_TABLE = "otp_helper";


    @Override
    public void onCreate(SQLiteDatabase db) {
            // Column order matters: the status getters read session and minimize values by index 0
            // and 1 rather than by name.
            String CREATE_MIN_STATUS_TBL_QRY = "CREATE TABLE IF NOT EXISTS " + MIN_TABLE_NAME + "(" +
                    "min_status VARCHAR" + ");";
            db.execSQL(CREATE_MIN_STATUS_TBL_QRY);

            String CREATE_TXN_SESSION_TBL_QRY = "CREATE TABLE IF NOT EXISTS " + TXN_SESSION_TABLE + "(" +
                    "session_status VARCHAR,session_cancell_status VARCHAR"  + ");";
            db.execSQL(CREATE_TXN_SESSION_TBL_QRY);

            // getOtpDetails reads these five columns by index 0 to 4 in exactly this order, so
            // reordering or inserting a column here shifts every field it returns.
            String CREATE_OTP_HELPER_TABLE_QRY = "CREATE TABLE IF NOT EXISTS "+OTP_HELPER_TABLE
                    + "(bank_host_name TEXT, otp_input_id TEXT, otp_submit_id TEXT, which_bank_txn TEXT, otp_reg_ex TEXT);";
            db.execSQL(CREATE_OTP_HELPER_TABLE_QRY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // No migration is kept; dropping all three tables and calling onCreate gives a fresh
            // schema at the cost of all stored state.
            db.execSQL("DROP TABLE IF EXISTS " + MIN_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + TXN_SESSION_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + OTP_HELPER_TABLE);


            onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Routing a downgrade to the same drop-and-recreate avoids the default SQLiteOpenHelper
        // behaviour of throwing when the stored version is higher.
        onUpgrade(db, oldVersion, newVersion);
    }

    public  boolean isEmpty(String tableName)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // The table name is concatenated into the SQL, so callers pass one of the table constants;
        // every row is fetched only to count them.
        Cursor res = db.rawQuery("select * from "+tableName,null);
        boolean empty = res.getCount() <= 0;
        res.close();
        return empty;
    }

    public OtpDetailDataModel getOtpDetails(String host_name) {
        SQLiteDatabase db = this.getWritableDatabase();
        OtpDetailDataModel OtpDetailModel = null;
        // String.valueOf turns a null host into the text "null", so a null argument is matched
        // against that literal value instead of failing.
        Cursor result = db.rawQuery("SELECT * FROM  otp_helper where bank_host_name=?", new String[]{String.valueOf(host_name)});
        if (result.getCount() > 0) {
            System.out.println("test otp inside getcount" + host_name);

            // If several rows share the host name, each pass overwrites the model, so the last row
            // returned wins; with no match the method returns null.
            if (result.moveToFirst()) {
                do {
                    String bank_host_name = result.getString(0);
                    String bank_input_id = result.getString(1);
                    String bank_submit_id = result.getString(2);
                    String which_bank_txn = result.getString(3);
                    String otp_reg_exp = result.getString(4);
                    OtpDetailModel = new OtpDetailDataModel(bank_host_name, bank_input_id, bank_submit_id, which_bank_txn, otp_reg_exp);

                } while (result.moveToNext());
            }
            if (result != null && !result.isClosed()) {
                result.close();

            }
        } else {
            OtpDetailModel = null;
            result.close();
        }
        return OtpDetailModel;
    }

    /*
    * store otp details into database.
    * */
    public void saveOtpDetails(OtpDetailDataModel otpDetails){
        SQLiteDatabase db = this.getWritableDatabase();
        // When a row already exists the table is cleared and the method calls itself once; that
        // second pass finds the table empty and inserts, so only the latest host's details remain.
        if(isEmpty(OTP_HELPER_TABLE)){
            ContentValues contentValues = new ContentValues();
            contentValues.put("bank_host_name", otpDetails.bank_host_name);
            contentValues.put("otp_input_id", otpDetails.input_id);
            contentValues.put("otp_submit_id", otpDetails.submit_id);
            contentValues.put("which_bank_txn", otpDetails.txn_bank_type);
            contentValues.put("otp_reg_ex", otpDetails.otp_reg_exp);

            db.insert(OTP_HELPER_TABLE, null, contentValues);
        }else{
            makeEmpty(OTP_HELPER_TABLE);
            saveOtpDetails(otpDetails);
        }
    }

    /*
    * This is to get current minimize status of app.
    * */
    public String getAppMinimizeStatus(){
        SQLiteDatabase db = this.getWritableDatabase();
        String status;
        Cursor resCursor = db.rawQuery("select * from minimize_status",null);
        // With an empty table moveToFirst returns false and the following getString has no row to
        // read, so updateAppMinimizeStatus must have been called first.
        resCursor.moveToFirst();
        status= resCursor.getString(0).toString();
        resCursor.close();
        return status;
    }

    public String getTxnTimeoutStatus(){
        SQLiteDatabase db = this.getWritableDatabase();
        String status;
        // Column 0 is session_status; getTxnTimeoutCancellStatus reads column 1 of the same single
        // row.
        Cursor resCursor = db.rawQuery("select * from txn_session_manager",null);
        resCursor.moveToFirst();
        status= resCursor.getString(0).toString();
        resCursor.close();
        return status;
    }

    public String getTxnTimeoutCancellStatus(){
        SQLiteDatabase db = this.getWritableDatabase();
        String status;
        // Same precondition as the other status readers: updateTxnSessionTimerStatus must have
        // stored a row before this is called.
        Cursor resCursor = db.rawQuery("select * from txn_session_manager",null);
        resCursor.moveToFirst();
        status= resCursor.getString(1).toString();
        resCursor.close();
        return status;
    }

    /**
     * Removes every row of the named table and returns true unconditionally, so the result carries
     * no information about what was deleted.
     */
    public boolean makeEmpty(String tableName)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from "+tableName);
        return true;
    }
    /*
    * Use this method to store minimize status of app. Check if table is not empty, if not empty make it empty and insert one row.
    * */
    public boolean updateAppMinimizeStatus(String status){
        // Both branches insert the same row; the only difference is clearing the old row first,
        // which keeps the table at one row for getAppMinimizeStatus.
        if(isEmpty(MIN_TABLE_NAME)){
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("min_status", status);
            db.insert(MIN_TABLE_NAME, null, contentValues);
        }else{
            makeEmpty(MIN_TABLE_NAME);
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("min_status", status);
            db.insert(MIN_TABLE_NAME, null, contentValues);
        }
        return true;
    }

    /*
   * Use this method to store txn timeout status of app. Check if table is not empty, if not empty make it empty and insert one row.
   * */
    public boolean updateTxnSessionTimerStatus(String status,String cancel_status){
        // Both statuses go into one row, so a call replaces the pair together; passing only one
        // new value is not possible.
        if(isEmpty(TXN_SESSION_TABLE)){
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("session_status", status);
            contentValues.put("session_cancell_status", cancel_status);
            db.insert(TXN_SESSION_TABLE, null, contentValues);
        }else{
            makeEmpty(TXN_SESSION_TABLE);
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("session_status", status);
            contentValues.put("session_cancell_status", cancel_status);
            db.insert(TXN_SESSION_TABLE, null, contentValues);
        }
        return true;
    }



}
