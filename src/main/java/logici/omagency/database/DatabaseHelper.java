/*
 * Defines the schema of the local SQLite file OMAGENCY.DB and creates or rebuilds its four tables
 * through SQLiteOpenHelper. The helper calls onCreate the first time the file is opened and
 * onUpgrade when the stored version is below DB_VERSION. The public name constants are what
 * DBManager uses to build its queries, while the CREATE strings spell the same names out
 * literally, so a rename has to change both.
 */
package logici.omagency.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    static final String DB_NAME = "OMAGENCY.DB";
    /**
     * Raising this makes onUpgrade run on existing installs, which drops all four tables together
     * with their rows.
     */
    static final int DB_VERSION = 1;
    //creating table for fuel
    public static final String FUEL_TABLE_NAME = "FUEL_TYPE";
    public static final String FUEL_ID = "fuel_id";
    public static final String FUEL_TYPE = "fuel_type";
    public static final String FUEL_AMOUNT = "fuel_amount";

    /**
     * Every column is TEXT with no key, so amounts are kept as strings and duplicate rows are
     * allowed.
     */
    private static final String CREATE_FUEL_TABLE =
            "create table FUEL_TYPE" +
                    "(fuel_id TEXT, fuel_type TEXT, fuel_amount TEXT);";

    //creating table for payment
    public static final String PAYMENT_TABLE_NAME = "PAYMENT_TYPE";
    public static final String PAYMENT_TYPE_ID = "payment_type_id";
    public static final String PAYMENT_TYPE = "payment_type";

    private static final String CREATE_PAYMENT_TABLE =
            "create table PAYMENT_TYPE" +
                    "(payment_type_id TEXT, payment_type TEXT);";

    //creating table for pump users
    public static final String PUMP_USERS_TABLE_NAME = "PUMP_USERS";
    public static final String PUMP_USER_ID = "pump_user_id";
    public static final String PUMP_NAME = "pump_name";

    private static final String CREATE_PUMP_USERS_TABLE =
            "create table PUMP_USERS" +
                    "(pump_user_id TEXT, pump_name TEXT);";

    //creating table for nozzle
    public static final String PUMP_NOZZLE_TABLE_NAME = "PUMP_NOZZLE";
    public static final String NOZZLE_ID = "nozzle_id";
    public static final String NOZZLE_NAME = "nozzle_name";
    public static final String NOZZLE_FUEL = "nozzle_fuel";
    public static final String FUEL_AMT_PER_LITRE = "amt_per_litre";

    private static final String CREATE_NOZZLE_TABLE =
            "create table PUMP_NOZZLE" +
                    "(nozzle_id TEXT, nozzle_name TEXT, nozzle_fuel TEXT, amt_per_litre TEXT);";

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_FUEL_TABLE);
        db.execSQL(CREATE_PAYMENT_TABLE);
        db.execSQL(CREATE_PUMP_USERS_TABLE);
        db.execSQL(CREATE_NOZZLE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS keeps the drop from failing when a table is absent; onCreate then rebuilds all
        // four tables empty.
        db.execSQL("DROP TABLE IF EXISTS " + FUEL_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + PAYMENT_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + PUMP_USERS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + PUMP_NOZZLE_TABLE_NAME);
        onCreate(db);
    }
}
