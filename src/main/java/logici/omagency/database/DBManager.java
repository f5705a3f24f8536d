/*
 * Wraps a writable SQLite database built by DatabaseHelper and gives insert, lookup, full-table
 * read and clear operations for its four tables: fuel types, payment types, pump users and
 * nozzles. open() must run before any other method, because it creates the helper and the database
 * handle they all use; close() releases it through the helper. Every value is passed and matched
 * as a String, and lookups return a Cursor the caller has to close.
 */
package logici.omagency.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DBManager {
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    private Context context;

    public DBManager(Context c) {
        context = c;
    }

    /**
     * Returns this so a caller can chain new DBManager(ctx).open(); getWritableDatabase creates
     * the tables on first use through DatabaseHelper.onCreate.
     */
    public DBManager open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * The tables have no key or unique constraint, so inserting the same fuel id twice stores two
     * rows; the row id SQLiteDatabase.insert returns, or -1 on failure, is dropped here.
     */
    public void insert_fuel_type(String fuelid, String fueltype, String fuelamount) {

        ContentValues contentValue = new ContentValues();
        contentValue.put(DatabaseHelper.FUEL_ID, fuelid);
        contentValue.put(DatabaseHelper.FUEL_TYPE, fueltype);
        contentValue.put(DatabaseHelper.FUEL_AMOUNT, fuelamount);

        database.insert(DatabaseHelper.FUEL_TABLE_NAME, null, contentValue);

    }

    /**
     * Unlike the other inserts, hands back the new row id, or -1 if SQLite rejected the row.
     */
    public long insert_payment_type(String paytypeid, String paytypename) {

        ContentValues contentValue = new ContentValues();
        contentValue.put(DatabaseHelper.PAYMENT_TYPE_ID, paytypeid);
        contentValue.put(DatabaseHelper.PAYMENT_TYPE, paytypename);

        return database.insert(DatabaseHelper.PAYMENT_TABLE_NAME, null, contentValue);
    }

    public void insert_pump_users(String pumpid, String pumpname) {

        ContentValues contentValue = new ContentValues();
        contentValue.put(DatabaseHelper.PUMP_USER_ID, pumpid);
        contentValue.put(DatabaseHelper.PUMP_NAME, pumpname);

        database.insert(DatabaseHelper.PUMP_USERS_TABLE_NAME, null, contentValue);

    }


    public void insert_nozzle(String nozzleid, String nozzlename, String nozzlefuel, String nozzleamt) {

        ContentValues contentValue = new ContentValues();
        contentValue.put(DatabaseHelper.NOZZLE_ID, nozzleid);
        contentValue.put(DatabaseHelper.NOZZLE_NAME, nozzlename);
        contentValue.put(DatabaseHelper.NOZZLE_FUEL, nozzlefuel);
        // The nozzleamt argument lands in the amt_per_litre column.
        contentValue.put(DatabaseHelper.FUEL_AMT_PER_LITRE, nozzleamt);

        database.insert(DatabaseHelper.PUMP_NOZZLE_TABLE_NAME, null, contentValue);

    }

    public Cursor getfuelDetails(String fuelname) {

        // The fuel name is bound to the ? placeholder rather than spliced into the SQL, so a name
        // containing quotes still matches exactly; the comparison is case-sensitive text equality.
        return database.rawQuery("select * from " + DatabaseHelper.FUEL_TABLE_NAME + " where " + DatabaseHelper.FUEL_TYPE + " = ?", new String[]{fuelname});

    }

    public Cursor getpaymentDetails(String paymentname) {

        return database.rawQuery("select * from " + DatabaseHelper.PAYMENT_TABLE_NAME + " where " + DatabaseHelper.PAYMENT_TYPE + " = ?", new String[]{paymentname});
    }

    public Cursor getpumpuserdetails(String pumpname) {

        return database.rawQuery("select * from " + DatabaseHelper.PUMP_USERS_TABLE_NAME + " where " + DatabaseHelper.PUMP_NAME + " = ?", new String[]{pumpname});
    }

    public Cursor getpumpuserTable() {

        return database.rawQuery("select * from " + DatabaseHelper.PUMP_USERS_TABLE_NAME, null);
    }

    public Cursor getnozzledetails(String nozzlename) {

        return database.rawQuery("select * from " + DatabaseHelper.PUMP_NOZZLE_TABLE_NAME + " where " + DatabaseHelper.NOZZLE_NAME + " = ?", new String[]{nozzlename});

    }

    public Cursor getnozzleTable() {

        return database.rawQuery("select * from " + DatabaseHelper.PUMP_NOZZLE_TABLE_NAME, null);

    }

    public Cursor getfuelTable() {

        return database.rawQuery("select * from " + DatabaseHelper.FUEL_TABLE_NAME, null);
    }

    public Cursor getpaymentTable() {

        return database.rawQuery("select * from " + DatabaseHelper.PAYMENT_TABLE_NAME, null);
    }

    public void deletefuelTable() {
        // A null where clause makes delete remove every row, leaving the empty table in place.
        database.delete(DatabaseHelper.FUEL_TABLE_NAME, null, null);
    }

    public void deletepaymentTable() {
        database.delete(DatabaseHelper.PAYMENT_TABLE_NAME, null, null);
    }

    public void deletepumpuserTable() {
        database.delete(DatabaseHelper.PUMP_USERS_TABLE_NAME, null, null);
    }

    public void deletenozzleTable() {
        database.delete(DatabaseHelper.PUMP_NOZZLE_TABLE_NAME, null, null);
    }
}
