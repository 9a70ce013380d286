/*
 * Stores time-tracking entries in one SQLite table and applies the state changes that start, pause
 * and stop their clocks. Rows map one-to-one to ReportItem objects: insertItem and updateItem
 * write every column, and the query methods read them back by column name into fresh objects.
 * toggleItem, pauseActiveItems and stopActiveItem load items, fold elapsed time into the stored
 * sum with ReportItem.accumulateTime, change the state and write the item back. The stored sum
 * therefore holds only time already accumulated, while timeStart marks when the running interval
 * began. resetItemSum zeroes a sum once it has been reported, and callers share one helper through
 * getInstance.
 */
package drum.timereport.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import drum.timereport.dao.model.ReportItem;
import drum.timereport.dao.model.ReportKey;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReportDatabaseHelper extends SQLiteOpenHelper {

    private Context context;
    private static ReportDatabaseHelper instance;
    /**
     * Changing this number makes SQLiteOpenHelper call onUpgrade or onDowngrade, and both of them
     * drop and recreate the table.
     */
    final private static int VERSION = 2;
    final private static String DATA_BASE_NAME = "DBTimeReport.db";
    final private static String TABLE_REP_COLLECTION_NAME = "reportCollection";
    final private static String TABLE_REP_COLLECTION_ID = "_id";
    final private static String TABLE_REP_COLLECTION_TYPE = "resType";
    final private static String TABLE_REP_COLLECTION_ACTION = "resAction";
    /**
     * The start, sum and date columns hold epoch milliseconds taken from Date.getTime.
     */
    final private static String TABLE_REP_COLLECTION_TIME_START = "timeStart";
    final private static String TABLE_REP_COLLECTION_TIME_SUM = "repSum";
    final private static String TABLE_REP_COLLECTION_TIME_DATE = "repDate";
    /**
     * Holds the text from ActiveState.toDbValue, which is read back through setActiveByName.
     */
    final private static String TABLE_REP_COLLECTION_STATE = "repActive";
    final private static String TABLE_REP_COLLECTION_AUTO_RESUME = "autoResume";

    public ReportDatabaseHelper(Context context) {
        super(context, DATA_BASE_NAME, null, VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String createReceiverListTable = "CREATE TABLE "
                + TABLE_REP_COLLECTION_NAME + " ("
                + TABLE_REP_COLLECTION_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + TABLE_REP_COLLECTION_TYPE + " TEXT,"
                + TABLE_REP_COLLECTION_ACTION + " TEXT,"
                + TABLE_REP_COLLECTION_TIME_START + " INTEGER,"
                + TABLE_REP_COLLECTION_TIME_SUM + " INTEGER,"
                + TABLE_REP_COLLECTION_TIME_DATE + " INTEGER,"
                + TABLE_REP_COLLECTION_STATE + " TEXT,"
                + TABLE_REP_COLLECTION_AUTO_RESUME + " INTEGER" + ")";
        db.execSQL(createReceiverListTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards every stored row, and the table is then recreated empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_REP_COLLECTION_NAME);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Returns one shared helper. The Context from the latest call replaces the stored one each
     * time, but the database name and version stay fixed from the first construction.
     */
    public static synchronized ReportDatabaseHelper getInstance(Context context) {
        ReportDatabaseHelper result = instance;
        if (result == null) {
            synchronized (ReportDatabaseHelper.class) {
                result = instance;
                if (result == null) {
                    instance = result = new ReportDatabaseHelper(context);

                }
            }
        }
        instance.setContext(context);
        return instance;
    }

    private void setContext(Context context){
        this.context = context;
    }

    /**
     * Writes every column except _id, which SQLite assigns. Returns the new row id, or -1 when the
     * insert fails, as SQLiteDatabase.insert does.
     */
    private long insertItem(ReportItem item, SQLiteDatabase db) {
        ContentValues content = new ContentValues();
        content.put(TABLE_REP_COLLECTION_TYPE, item.getType());
        content.put(TABLE_REP_COLLECTION_ACTION, item.getAction());
        // getTimeStart never returns null, so an unset start is written as the current time.
        content.put(TABLE_REP_COLLECTION_TIME_START, item.getTimeStart().getTime());
        content.put(TABLE_REP_COLLECTION_TIME_SUM, item.getSumInMillis());
        content.put(TABLE_REP_COLLECTION_TIME_DATE, item.getCurrentDate().getTime());
        content.put(TABLE_REP_COLLECTION_STATE, item.getActive().toDbValue());
        content.put(TABLE_REP_COLLECTION_AUTO_RESUME, item.getAutoResume());
        return db.insert(TABLE_REP_COLLECTION_NAME , null, content);
    }

    /**
     * Overwrites every column of the row whose _id equals item.getId(). Returns the number of rows
     * changed, which is 0 when no row has that id.
     */
    private long updateItem(ReportItem item, SQLiteDatabase db) {
        ContentValues content = new ContentValues();
        content.put(TABLE_REP_COLLECTION_TYPE, item.getType());
        content.put(TABLE_REP_COLLECTION_ACTION, item.getAction());
        content.put(TABLE_REP_COLLECTION_TIME_START, item.getTimeStart().getTime());
        content.put(TABLE_REP_COLLECTION_TIME_SUM, item.getSumInMillis());
        content.put(TABLE_REP_COLLECTION_TIME_DATE, item.getCurrentDate().getTime());
        content.put(TABLE_REP_COLLECTION_STATE, item.getActive().toDbValue());
        content.put(TABLE_REP_COLLECTION_AUTO_RESUME, item.getAutoResume());
        return db.update(TABLE_REP_COLLECTION_NAME, content, TABLE_REP_COLLECTION_ID+"="+item.getId(), null);
    }

    /**
     * Reads every row, unfiltered and in no set order, into new ReportItem objects. An empty table
     * gives an empty list, and the cursor is closed after the loop.
     */
    public List<ReportItem> queryAll() {
        List<ReportItem> list = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(TABLE_REP_COLLECTION_NAME,
                new String[] {
                        TABLE_REP_COLLECTION_ID,
                        TABLE_REP_COLLECTION_TYPE,
                        TABLE_REP_COLLECTION_ACTION,
                        TABLE_REP_COLLECTION_TIME_START,
                        TABLE_REP_COLLECTION_TIME_SUM,
                        TABLE_REP_COLLECTION_TIME_DATE,
                        TABLE_REP_COLLECTION_STATE,
                        TABLE_REP_COLLECTION_AUTO_RESUME
                },
                null,
                null,
                null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    ReportItem item = new ReportItem();
                    // Columns are looked up by name, so the order of the projection array does not
                    // matter.
                    item.setId(cursor.getLong(cursor.getColumnIndex(TABLE_REP_COLLECTION_ID)));
                    item.setType(cursor.getString(cursor.getColumnIndex(TABLE_REP_COLLECTION_TYPE)));
                    item.setAction(cursor.getString(cursor.getColumnIndex(TABLE_REP_COLLECTION_ACTION)));
                    item.setSumInMillis(cursor.getLong(cursor.getColumnIndex(TABLE_REP_COLLECTION_TIME_SUM)));
                    item.setCurrentDate(cursor.getLong(cursor.getColumnIndex(TABLE_REP_COLLECTION_TIME_DATE)));
                    item.setTimeStart(cursor.getLong(cursor.getColumnIndex(TABLE_REP_COLLECTION_TIME_START)));
                    item.setActiveByName(cursor.getString(cursor.getColumnIndex(TABLE_REP_COLLECTION_STATE)));
                    item.setAutoResume(cursor.getInt(cursor.getColumnIndex(TABLE_REP_COLLECTION_AUTO_RESUME)));

                    list.add(item);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Uses the same mapping as queryAll, limited to rows whose state text equals
     * activeState.toDbValue(), which is always one of the three fixed enum names.
     */
    private List<ReportItem> queryByState(ReportItem.ActiveState activeState) {
        List<ReportItem> list = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.query(TABLE_REP_COLLECTION_NAME,
                new String[] {
                        TABLE_REP_COLLECTION_ID,
                        TABLE_REP_COLLECTION_TYPE,
                        TABLE_REP_COLLECTION_ACTION,
                        TABLE_REP_COLLECTION_TIME_START,
                        TABLE_REP_COLLECTION_TIME_SUM,
                        TABLE_REP_COLLECTION_TIME_DATE,
                        TABLE_REP_COLLECTION_STATE,
                        TABLE_REP_COLLECTION_AUTO_RESUME
                },
                TABLE_REP_COLLECTION_STATE+" = '"+activeState.toDbValue()+"'",
                null,
                null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    ReportItem item = new ReportItem();
                    item.setId(cursor.getLong(cursor.getColumnIndex(TABLE_REP_COLLECTION_ID)));
                    item.setType(cursor.getString(cursor.getColumnIndex(TABLE_REP_COLLECTION_TYPE)));
                    item.setAction(cursor.getString(cursor.getColumnIndex(TABLE_REP_COLLECTION_ACTION)));
                    item.setSumInMillis(cursor.getLong(cursor.getColumnIndex(TABLE_REP_COLLECTION_TIME_SUM)));
                    item.setCurrentDate(cursor.getLong(cursor.getColumnIndex(TABLE_REP_COLLECTION_TIME_DATE)));
                    item.setTimeStart(cursor.getLong(cursor.getColumnIndex(TABLE_REP_COLLECTION_TIME_START)));
                    item.setActiveByName(cursor.getString(cursor.getColumnIndex(TABLE_REP_COLLECTION_STATE)));
                    item.setAutoResume(cursor.getInt(cursor.getColumnIndex(TABLE_REP_COLLECTION_AUTO_RESUME)));

                    list.add(item);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Fills one ReportItem from the rows that match both state and type. Each matching row
     * overwrites the same object, so when several match, the last row returned wins. When none
     * match, the result is the untouched default item, with state INACTIVE and id 0, not null.
     */
    private ReportItem findActiveByType(ReportItem.ActiveState activeState, String type) {
        ReportItem item = new ReportItem();
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.query(TABLE_REP_COLLECTION_NAME,
                new String[] {
                        TABLE_REP_COLLECTION_ID,
                        TABLE_REP_COLLECTION_TYPE,
                        TABLE_REP_COLLECTION_ACTION,
                        TABLE_REP_COLLECTION_TIME_START,
                        TABLE_REP_COLLECTION_TIME_SUM,
                        TABLE_REP_COLLECTION_TIME_DATE,
                        TABLE_REP_COLLECTION_STATE,
                        TABLE_REP_COLLECTION_AUTO_RESUME
                },
                TABLE_REP_COLLECTION_STATE+" = ? and " + TABLE_REP_COLLECTION_TYPE + " = ?",
                new String[] {activeState.toDbValue(), String.valueOf(type)},
                null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    item.setId(cursor.getLong(cursor.getColumnIndex(TABLE_REP_COLLECTION_ID)));
                    item.setType(cursor.getString(cursor.getColumnIndex(TABLE_REP_COLLECTION_TYPE)));
                    item.setAction(cursor.getString(cursor.getColumnIndex(TABLE_REP_COLLECTION_ACTION)));
                    item.setSumInMillis(cursor.getLong(cursor.getColumnIndex(TABLE_REP_COLLECTION_TIME_SUM)));
                    item.setCurrentDate(cursor.getLong(cursor.getColumnIndex(TABLE_REP_COLLECTION_TIME_DATE)));
                    item.setTimeStart(cursor.getLong(cursor.getColumnIndex(TABLE_REP_COLLECTION_TIME_START)));
                    item.setActiveByName(cursor.getString(cursor.getColumnIndex(TABLE_REP_COLLECTION_STATE)));
                    item.setAutoResume(cursor.getInt(cursor.getColumnIndex(TABLE_REP_COLLECTION_AUTO_RESUME)));
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        return item;
    }

    /**
     * Returns null when no row has this type and action. When several rows do, each one builds a
     * new item and the last one is returned.
     */
    private ReportItem findByTypeAndAction(String type, String action) {
        ReportItem item = null;
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(TABLE_REP_COLLECTION_NAME,
                new String[] {
                        TABLE_REP_COLLECTION_ID,
                        TABLE_REP_COLLECTION_TYPE,
                        TABLE_REP_COLLECTION_ACTION,
                        TABLE_REP_COLLECTION_TIME_START,
                        TABLE_REP_COLLECTION_TIME_SUM,
                        TABLE_REP_COLLECTION_TIME_DATE,
                        TABLE_REP_COLLECTION_STATE,
                        TABLE_REP_COLLECTION_AUTO_RESUME
                },
                TABLE_REP_COLLECTION_TYPE + " = ? and " + TABLE_REP_COLLECTION_ACTION + " = ?",
                new String[] {String.valueOf(type), String.valueOf(action)},
                null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    item = new ReportItem();
                    item.setId(cursor.getLong(cursor.getColumnIndex(TABLE_REP_COLLECTION_ID)));
                    item.setType(cursor.getString(cursor.getColumnIndex(TABLE_REP_COLLECTION_TYPE)));
                    item.setAction(cursor.getString(cursor.getColumnIndex(TABLE_REP_COLLECTION_ACTION)));
                    item.setSumInMillis(cursor.getLong(cursor.getColumnIndex(TABLE_REP_COLLECTION_TIME_SUM)));
                    item.setCurrentDate(cursor.getLong(cursor.getColumnIndex(TABLE_REP_COLLECTION_TIME_DATE)));
                    item.setTimeStart(cursor.getLong(cursor.getColumnIndex(TABLE_REP_COLLECTION_TIME_START)));
                    item.setActiveByName(cursor.getString(cursor.getColumnIndex(TABLE_REP_COLLECTION_STATE)));
                    item.setAutoResume(cursor.getInt(cursor.getColumnIndex(TABLE_REP_COLLECTION_AUTO_RESUME)));
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        return item;
    }

    /**
     * Moves every ACTIVE row to PAUSED after folding its running time into the sum. For example, a
     * sum of 5000 with a start 60000 ms ago is stored as 65000. Paused rows stay as they are until
     * toggleItem resumes them.
     */
    public void pauseActiveItems() {
        SQLiteDatabase db = getWritableDatabase();
        List<ReportItem> allActiveItems = queryByState(ReportItem.ActiveState.ACTIVE);
        for (ReportItem item : allActiveItems) {
            // This must run while the state is still ACTIVE, because accumulateTime only adds time
            // for active items, and setting PAUSED first would drop the elapsed interval.
            item.accumulateTime();
            item.setActive(ReportItem.ActiveState.PAUSED);
            updateItem(item, db);
        }
    }

    /**
     * Ends the running interval of the type's active item and marks it INACTIVE, so that another
     * action of the same type can become the active one.
     */
    public void stopActiveItem(String type) {
        SQLiteDatabase db = getWritableDatabase();
        ReportItem item = findActiveByType(ReportItem.ActiveState.ACTIVE, type);
        if (item != null) {
            item.accumulateTime();
            item.setActive(ReportItem.ActiveState.INACTIVE);
            updateItem(item, db);
        }
    }

    // Makes the key's item the active one of its type, creating it if missing.
    public void toggleItem(ReportKey key) {
        SQLiteDatabase db = getWritableDatabase();
        ReportItem item = findByTypeAndAction(key.getType(), key.getAction());
        if (item != null) {
            // An item that is already active stays active, and the call only checkpoints its
            // elapsed time into the stored sum.
            if (item.getActive() == ReportItem.ActiveState.ACTIVE) {
                item.accumulateTime();
            }
            else {
                // Resuming a paused or inactive item keeps the sum not yet flushed and restarts
                // its clock at the current time.
                item.setTimeStart(new Date());
            }
            if (item.getActive() == ReportItem.ActiveState.ACTIVE) {
                updateItem(item, db);
            }
            else {
                // The type's current active item has to be stopped before this item is written as
                // ACTIVE, because the lookup filters on ACTIVE and after the update it could match
                // this item instead.
                stopActiveItem(key.getType());
                item.setActive(ReportItem.ActiveState.ACTIVE);
                updateItem(item, db);
            }
        }
        else {
            // For a new key, the type's running item is stopped first, and then a row is inserted
            // with sum 0 and a clock starting now. currentDate and autoResume keep the ReportItem
            // defaults: the construction time and 0.
            stopActiveItem(key.getType());
            item = new ReportItem();
            item.setTimeStart(new Date());
            item.setSumInMillis(0);
            item.setActive(ReportItem.ActiveState.ACTIVE);
            item.setAction(key.getAction());
            item.setType(key.getType());
            insertItem(item, db);
        }

    }

    /**
     * Zeroes the stored sum after a flush by rewriting every column from the given object, so its
     * other fields go back to the database as they were when it was read. A null item is ignored,
     * and the logged value is the number of rows updated.
     */
    public void resetItemSum(ReportItem item) {
        if (item != null) {
            SQLiteDatabase db = getWritableDatabase();
            item.setSumInMillis(0);
            long updated = updateItem(item, db);
            Log.d("showDataTolog",""+updated);
        }
    }
}
