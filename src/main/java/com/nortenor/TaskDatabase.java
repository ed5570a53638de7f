/*
 * Wraps an SQLite database with three tables: dated tasks, repeat tasks keyed by a days string,
 * and drawer tasks with a minutes count and a sort position. A caller constructs it with a
 * Context, calls open() to build the helper and get the writable database, and then runs the
 * insert, update, delete and query methods against that shared handle before ending with close().
 * The query methods hand back open Cursors that the caller must close, while the two id lookups
 * close their own. Every id-based write builds its WHERE clause by joining a column name to the
 * numeric id, for example task_id=12.
 */
package com.nortenor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class TaskDatabase {
    /**
     * Both handles stay null until open() runs, so any query or write made before open() fails on
     * a null database.
     */
    private TaskDatabaseHelper taskDatabaseHelper;
    private SQLiteDatabase database;
    /**
     * Kept only so open() can build the helper.
     */
    private final Context context;

    public TaskDatabase(Context context) {
        this.context = context;
    }

    /**
     * Matches rows whose task_synced equals the value given, e.g. 5 builds task_synced=5. The
     * query has no ORDER BY, so when several rows match, SQLite decides which one comes first.
     */
    public int getTaskIdBySynced(int isSynced){
        String[] columns = new String[]{"task_id", "task_synced"};
        Cursor cursor = database.query("tasks_table",
                columns,
                "task_synced" + "=" + isSynced,
                null, null, null, null);
        //return the id of the first task with that synced value, or -1
        int taskID = -1;
        if(cursor.getCount() != 0) {
            cursor.moveToFirst();
            // Column 0 is task_id because of the order of the columns array.
            taskID = cursor.getInt(0);
            Log.wtf("tasks_table", taskID + "");
        }
        // The cursor is closed here, so unlike the query methods this leaves nothing for the
        // caller to release.
        cursor.close();

        return taskID;
    }


    /**
     * Sets task_color on the tasks_table row with that task_id. The int count from update is
     * widened to long, so 0 means no row had that id.
     */
    public long updateTaskColor(long id, int color){
        ContentValues contentValues = new ContentValues();

        contentValues.put("task_color", color);

        String whereClause = "task_id" + "=" + id;
        //rows affected
        return database.update("tasks_table", contentValues, whereClause, null);
    }

    public long updateDrawerTaskTitle(long id, String taskTitle){
        ContentValues contentValues = new ContentValues();

        contentValues.put("task_title", taskTitle);

        // Drawer rows are keyed by _id rather than task_id, so this clause, e.g. _id=7, only ever
        // targets drawer_tasks_table.
        String whereClause = "_id" + "=" + id;
        //rows affected
        return database.update("drawer_tasks_table", contentValues, whereClause, null);
    }


    public long insertDrawerTask(String title, int taskMinutes, int color){
        ContentValues contentValues = new ContentValues();
        contentValues.put("task_title", title);
        contentValues.put("task_minuts", taskMinutes);
        contentValues.put("task_color", color);
        // The existing drawer rows are counted only to derive the new row's position.
        Cursor drawerTasks = queryDrawerTasks();
        // With 2 drawer rows stored, the new position is -98458 - 2 = -98460. If nothing is
        // deleted or repositioned in between, each insert gets a smaller value than the one
        // before, so the ascending order of queryDrawerTasks lists newer rows first. A delete
        // lowers the count, so a later insert can repeat a value another row already holds.
        contentValues.put("task_position", (-98458 - drawerTasks.getCount()));
        // Closed at once because only the count was needed.
        drawerTasks.close();
        //inserts the task, and returns the id of the row
        return database.insert("drawer_tasks_table",
                null, contentValues);
    }

    /**
     * Each column takes its value straight from the matching parameter. SQLiteDatabase.insert
     * returns -1 instead of a row id if the row is rejected.
     */
    public long insertTask(String title, String date, String startTime, String endTime, int reminderRequestCode, int color, int isSynced){

        ContentValues contentValues = new ContentValues();
        contentValues.put("task_title", title);
        contentValues.put("task_date", date);
        contentValues.put("task_start", startTime);
        contentValues.put("task_end", endTime);
        contentValues.put("task_reminder", reminderRequestCode);
        contentValues.put("task_color", color);
        contentValues.put("task_synced", isSynced);
        //inserts the task, and returns the id of the row
        return database.insert("tasks_table",
                null, contentValues);
    }
    /**
     * Matches repeat tasks whose task_days text contains the day number anywhere: day 3 builds
     * task_days LIKE '%3%', which matches "135" as well as "3". With includeNonSynced false there
     * is no sync filter and rows come sorted by task_start text. With it true, only rows whose
     * task_synced is -1 are returned, in no set order.
     */
    public Cursor queryRepeatTasksForDay(int day, boolean includeNonSynced){
        String[] columns = new String[]{"task_id",
                "task_title",
                "task_days",
                "task_start",
                "task_end",
                "task_reminder",
                "task_color",
                "task_synced"};

        String selection=null;
        String[] selectionArgs = null;
        Cursor cursor;
        if (!includeNonSynced){
            selection = "task_days" + " LIKE '%" + day +"%'";
            cursor = database.query("repeat_table",
                    columns, selection, selectionArgs, null, null, "task_start" + " ASC");
        }else{
            selection = "((" + "task_synced" + " = ?) AND (" + "task_days" + " LIKE '%" + day +"%'))";
            // The single ? in the selection binds to -1, so only rows stored with task_synced -1
            // pass.
            selectionArgs = new String[]{"-1"};
            cursor = database.query("repeat_table",
                    columns, selection, selectionArgs, null, null, null);
        }

        return cursor;
    }

    /**
     * task_date is compared by exact text, so date must be in the same string form it was stored
     * in. With includeNonSynced false, every task on that date comes back ordered by task_start
     * text. With it true, only those with task_synced -1 come back, in no set order. The caller
     * must close the returned Cursor.
     */
    public Cursor queryTasksForDate(String date, boolean includeNonSynced){
        String[] columns = new String[]{"task_id",
                "task_title",
                "task_date",
                "task_start",
                "task_end",
                "task_reminder",
                "task_color",
                "task_synced"};


        String selection=null;
        String[] selectionArgs = null;
        Cursor cursor;
        if (!includeNonSynced){
            selection = "task_date" + "=?";
            selectionArgs = new String[]{date};
            cursor = database.query("tasks_table",
                    columns, selection, selectionArgs, null, null, "task_start" + " ASC");

            // Logs the requested date on each unfiltered lookup.
            Log.wtf("WTF", "date:" + date);

        }else{

            // Arguments bind in order: the first ? (task_synced) gets -1 and the second
            // (task_date) gets date.
            selectionArgs = new String[]{"-1", date};

            selection = "((" + "task_synced" + " = ?) AND (" + "task_date" + " = ?))";
            cursor = database.query("tasks_table",
                    columns, selection, selectionArgs, null, null, null);
        }

        return cursor;
    }


    /**
     * Opens the database file accomplish_database at schema version 3. SQLiteOpenHelper runs
     * onCreate the first time the file is opened and onUpgrade when the stored version is older.
     */
    private static class TaskDatabaseHelper extends SQLiteOpenHelper{
        public TaskDatabaseHelper(Context context) {
            super(context, "accomplish_database",
                    null, 3);
        }

        @Override
        public void onCreate (SQLiteDatabase sqLiteDatabase){
            // tasks_table holds one-off tasks with a task_date. repeat_table below has the same
            // layout but puts a task_days string in its place.
            sqLiteDatabase.execSQL("CREATE TABLE tasks_table (" +
                    "task_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "task_title TEXT, " +
                    "task_date TEXT, " +
                    "task_reminder INTEGER, " +
                    "task_start TEXT, " +
                    "task_end TEXT, " +
                    "task_color INTEGER, " +
                    "task_synced INTEGER)");

            sqLiteDatabase.execSQL("CREATE TABLE repeat_table (" +
                    "task_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "task_title TEXT, " +
                    "task_days TEXT, " +
                    "task_reminder INTEGER, " +
                    "task_start TEXT, " +
                    "task_end TEXT, " +
                    "task_color INTEGER, " +
                    "task_synced INTEGER)");


            // Drawer tasks use _id as their key, and task_position sets the order they are listed
            // in.
            sqLiteDatabase.execSQL("CREATE TABLE drawer_tasks_table (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "task_title TEXT, " +
                    "task_color INTEGER, " +
                    "task_minuts INTEGER, " +
                    "task_position INTEGER)");

        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVer, int newVer) {
            // Any upgrade drops all three tables and rebuilds them empty, so every stored task is
            // lost when the version number rises.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "tasks_table");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "repeat_table");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "drawer_tasks_table");
            onCreate(sqLiteDatabase);
        }
    }

    //open connection
    public TaskDatabase open(){
        // Each call builds a new helper. getWritableDatabase creates or upgrades the schema if
        // needed, and the handle it returns is shared by every other method. Returning this lets
        // construction and opening be chained.
        taskDatabaseHelper = new TaskDatabaseHelper(context);
        database = taskDatabaseHelper.getWritableDatabase();
        return this;
    }

    /**
     * Removes the tasks_table row with that task_id and reports nothing if no row matches.
     */
    public void deleteTask (long id){
        database.delete("tasks_table",
                "task_id" + "=" + id, null);
    }

    /**
     * Rewrites every editable column of a dated task but leaves task_synced as it was. The count
     * of rows updated is discarded.
     */
    public void updateTask(long id, String title, String date, String startTime, String endTime, int reminderCode, int color){
        ContentValues contentValues = new ContentValues();
        contentValues.put("task_title", title);
        contentValues.put("task_date", date);
        contentValues.put("task_start", startTime);
        contentValues.put("task_end", endTime);
        contentValues.put("task_reminder", reminderCode);
        contentValues.put("task_color", color);
        database.update("tasks_table", contentValues,
                "task_id" + "=" + id, null);

    }
    /**
     * Returns true when at least one drawer row has that _id. Because position is boxed, a null
     * value stores SQL NULL, which SQLite sorts ahead of every number in ascending order.
     */
    public boolean updateDrawerTaskPosition(long id, Integer position){
        ContentValues contentValues = new ContentValues();
        contentValues.put("task_position", position);
        int affectedRows = database.update("drawer_tasks_table", contentValues,
                "_id" + "=" + id, null);

        return affectedRows > 0;
    }

    /**
     * Same as updateTaskColor, but for drawer rows keyed by _id.
     */
    public long updateDrawerTaskColor(long id, int color){
        ContentValues contentValues = new ContentValues();

        contentValues.put("task_color", color);
        String whereClause = "_id" + "=" + id;
        //rows affected
        return database.update("drawer_tasks_table", contentValues, whereClause, null);
    }


    /**
     * The days string is later matched by substring in queryRepeatTasksForDay, so it must contain
     * each day's number as text.
     */
    public long insertRepeatTask(String title, String days, String startTime, String endTime, int reminderRequestCode, int color, int isSynced){

        ContentValues contentValues = new ContentValues();
        contentValues.put("task_title", title);
        contentValues.put("task_days", days);
        contentValues.put("task_start", startTime);
        contentValues.put("task_end", endTime);
        contentValues.put("task_reminder", reminderRequestCode);
        contentValues.put("task_color", color);
        contentValues.put("task_synced", isSynced);
        //inserts the task, and returns the id of the row

        return database.insert("repeat_table",
                null, contentValues);
    }



    public void close(){
        // The helper also closes the shared database, so open() must run again before any further
        // call.
        taskDatabaseHelper.close();
    }


    /**
     * Deletes the drawer row with that _id. The other rows keep their task_position values
     * unchanged.
     */
    public void deleteDrawerTask (long id){
        database.delete("drawer_tasks_table",
                "_id" + "=" + id, null);
    }

    /**
     * Like updateTask, this rewrites title, days, times, reminder and color but never task_synced.
     */
    public void updateRepeatTask(long id, String title, String days, String startTime, String endTime, int reminderCode, int color){
        ContentValues contentValues = new ContentValues();
        contentValues.put("task_title", title);
        contentValues.put("task_days", days);
        contentValues.put("task_start", startTime);
        contentValues.put("task_end", endTime);
        contentValues.put("task_reminder", reminderCode);
        contentValues.put("task_color", color);
        database.update("repeat_table", contentValues,
                "task_id" + "=" + id, null);

    }

    //return all tasks
    public Cursor queryAllTasks(){
        String[] columns = new String[]{"task_id",
                "task_title",
                "task_date",
                "task_start",
                "task_end",
                "task_reminder",
                "task_color",
                "task_synced"};

        // AUTOINCREMENT ids only grow, so sorting by task_id descending lists the newest rows
        // first. The caller must close the Cursor.
        Cursor cursor = database.query("tasks_table",
                columns, null, null, null, null, "task_id" + " DESC");

        return cursor;

    }
    public void deleteRepeatTask(long id){
        database.delete("repeat_table",
                "task_id" + "=" + id, null);
    }
    /**
     * Takes a long where getTaskIdBySynced takes an int, but builds the same kind of clause, e.g.
     * task_synced=-1, against repeat_table and closes its cursor before returning.
     */
    public int getRepeatTaskIdBySynced(long isSynced){
        String[] columns = new String[]{"task_id", "task_synced"};
        Cursor cursor = database.query("repeat_table",
                columns,
                "task_synced" + "=" + isSynced,
                null, null, null, null);
        //return the id of the first repeat task with that synced value, or -1
        int taskID = -1;
        if(cursor.getCount() != 0) {
            cursor.moveToFirst();
            taskID = cursor.getInt(0);
            Log.wtf("repeat_table", taskID + "");
        }
        cursor.close();

        return taskID;
    }

    public Cursor queryDrawerTasks(){
        String[] columns = new String[]{"_id",
                "task_title",
                "task_color",
                "task_minuts",
                "task_position"};

        // Sorted by task_position ascending. insertDrawerTask also calls this method just to count
        // the rows.
        Cursor cursor = database.query("drawer_tasks_table",
                columns, null, null, null, null, "task_position" + " ASC");

        return cursor;

    }

    public Cursor queryAllRepeatTasks(){
        String[] columns = new String[]{"task_id",
                "task_title",
                "task_days",
                "task_start",
                "task_end",
                "task_reminder",
                "task_color",
                "task_synced"};

        // Returns every repeat row in no set order. The caller must close the Cursor.
        Cursor cursor = database.query("repeat_table",
                columns, null, null, null, null, null);

        return cursor;

    }




}
