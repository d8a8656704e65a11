/*
 * Stores one field officer and a list of meter assignments in a local SQLite database, with Gson
 * turning roles, task lists and submissions into JSON text columns. Assignment rows move between
 * states through two flags: pending (complete 0, submitted 0), completed and waiting to be sent
 * (1, 0), and submitted (1, 1). The usual path is addAssignments to replace pending rows,
 * setAssignmentAsComplete to store a submission, getAssignmentsPendingSubmission to read those
 * back, setAssignmentsAsSubmitted to mark them, and deleteCompletedAssignments to clear them. The
 * gson field is set inside the constructor, and most methods close the database when they finish.
 */
package com.selrovik.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.selrovik.MyApp;
import com.selrovik.data.contracts.AssignmentsContract;
import com.selrovik.data.contracts.AssignmentsContract.AssignmentEntry;
import com.selrovik.data.contracts.FieldOfficerContract;
import com.selrovik.data.contracts.FieldOfficerContract.FieldOfficerEntry;
import com.selrovik.data.models.Assignment;
import com.selrovik.data.models.AssignmentSubmission;
import com.selrovik.data.models.FieldOfficer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class DBhandler extends SQLiteOpenHelper {

    /**
     * Schema version handed to SQLiteOpenHelper; onUpgrade has an empty body, so raising this
     * number leaves the existing tables as they are.
     */
    private static final int VERSION = 1;
    private static final String DB = "selrovik.db";

    /**
     * Serializes roles, tasks and submissions to JSON and back; every method that reads or writes
     * those columns depends on it.
     */
    @Inject
    Gson gson;

    /**
     * The context's application must be MyApp, since its component injects gson here; gson stays
     * null until that call returns.
     */
    public DBhandler(Context context) {
        super(context, DB, null, VERSION);
        ((MyApp) context.getApplicationContext()).getAppComponent().inject(this);
    }


    /**
     * Runs only when the database file does not yet exist, creating the officer table and then the
     * assignment table.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(FieldOfficerContract.FieldOfficerEntry.SQL_CREATE_TABLE);
        sqLiteDatabase.execSQL(AssignmentsContract.AssignmentEntry.SQL_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }


    /**
     * Replaces rather than adds: every officer row is deleted before the insert, so the table
     * holds at most this officer. Returns the new row id, or -1 if the insert fails, in which case
     * the table is left empty.
     */
    public long addFieldOfficer(FieldOfficer fieldOfficer) {

        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(FieldOfficerEntry.COLUMN_ID, fieldOfficer.id);
        values.put(FieldOfficerEntry.COLUMN_NAME, fieldOfficer.name);
        values.put(FieldOfficerEntry.COLUMN_PHONE, fieldOfficer.phone);
        values.put(FieldOfficerEntry.COLUMN_EMP_ID, fieldOfficer.empId);
        values.put(FieldOfficerEntry.COLUMN_ACCOUNT, fieldOfficer.account);
        values.put(FieldOfficerEntry.COLUMN_STATUS, fieldOfficer.status);
        values.put(FieldOfficerEntry.COLUMN_GROUP, fieldOfficer.group);
        values.put(FieldOfficerEntry.COLUMN_GROUP_NAME, fieldOfficer.groupName);
        // Roles are kept as JSON text; getFieldOfficer parses them back with a raw List type.
        values.put(FieldOfficerEntry.COLUMN_ROLES, gson.toJson(fieldOfficer.roles));
        values.put(FieldOfficerEntry.COLUMN_AUTH_TOKEN, fieldOfficer.authToken);

        db.delete(FieldOfficerEntry.TABLE, null, null); //delete all from table

        long row = db.insert(FieldOfficerEntry.TABLE,
                null,
                values);
        db.close();

        return row;
    }

    /**
     * Matches the row by the officer's id and rewrites only name, employee id, group, roles and
     * token; phone, account, status and group name keep their stored values.
     */
    public int updateFieldOfficer(FieldOfficer fieldOfficer) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(FieldOfficerEntry.COLUMN_NAME, fieldOfficer.name);
        contentValues.put(FieldOfficerEntry.COLUMN_EMP_ID, fieldOfficer.empId);
        contentValues.put(FieldOfficerEntry.COLUMN_GROUP, fieldOfficer.group);
        contentValues.put(FieldOfficerEntry.COLUMN_ROLES, gson.toJson(fieldOfficer.roles));
        contentValues.put(FieldOfficerEntry.COLUMN_AUTH_TOKEN, fieldOfficer.authToken);
        // It returns 0 when no officer with that id is stored.
        int rowsUpdated = db.update(FieldOfficerEntry.TABLE, contentValues,
                FieldOfficerEntry.COLUMN_ID + " = ?", new String[]{String.valueOf(fieldOfficer.id)});
        db.close();
        return rowsUpdated;
    }

    /**
     * Returns null when no officer is stored. The seventh constructor argument is always passed as
     * null because no column feeds it.
     */
    public FieldOfficer getFieldOfficer(){

        SQLiteDatabase db = getReadableDatabase();
        String[] projection = {
                FieldOfficerEntry.COLUMN_ID,
                FieldOfficerEntry.COLUMN_NAME,
                FieldOfficerEntry.COLUMN_PHONE,
                FieldOfficerEntry.COLUMN_EMP_ID,
                FieldOfficerEntry.COLUMN_ACCOUNT,
                FieldOfficerEntry.COLUMN_STATUS,
                FieldOfficerEntry.COLUMN_GROUP,
                FieldOfficerEntry.COLUMN_GROUP_NAME,
                FieldOfficerEntry.COLUMN_ROLES,
                FieldOfficerEntry.COLUMN_AUTH_TOKEN
        };

        Cursor cursor = db.query(FieldOfficerEntry.TABLE,
                projection,
                null,
                null,
                null,
                null,
                null);

        FieldOfficer fieldOfficer = null;
        // Only the first row is read; addFieldOfficer keeps at most one.
        if(cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndexOrThrow(FieldOfficerEntry.COLUMN_ID));
            String name = cursor.getString(cursor.getColumnIndexOrThrow(FieldOfficerEntry.COLUMN_NAME));
            String phone = cursor.getString(cursor.getColumnIndexOrThrow(FieldOfficerEntry.COLUMN_PHONE));
            String empId = cursor.getString(cursor.getColumnIndexOrThrow(FieldOfficerEntry.COLUMN_EMP_ID));
            int account = cursor.getInt(cursor.getColumnIndexOrThrow(FieldOfficerEntry.COLUMN_ACCOUNT));
            int status = cursor.getInt(cursor.getColumnIndexOrThrow(FieldOfficerEntry.COLUMN_STATUS));
            int group = cursor.getInt(cursor.getColumnIndexOrThrow(FieldOfficerEntry.COLUMN_GROUP));
            String groupName = cursor.getString(cursor.getColumnIndexOrThrow(FieldOfficerEntry.COLUMN_GROUP_NAME));
            String roles = cursor.getString(cursor.getColumnIndexOrThrow(FieldOfficerEntry.COLUMN_ROLES));
            String authToken = cursor.getString(cursor.getColumnIndexOrThrow(FieldOfficerEntry.COLUMN_AUTH_TOKEN));
            fieldOfficer = new FieldOfficer(id, name, phone, empId, account,
                    status, null, group, groupName, gson.fromJson(roles, List.class), authToken);
        }
        cursor.close();

        return fieldOfficer;
    }

    /**
     * Clears every assignment before the officer rows; the where clause "1" matches all rows, so
     * the returned count is the number of officer rows removed. deleteAssignments closes the
     * database, and getWritableDatabase then reopens it.
     */
    public int removeFieldOfficer() {
        deleteAssignments();
        return getWritableDatabase().delete(FieldOfficerEntry.TABLE, "1", null);
    }

    //Assignments

    public List<Long> addAssignments(List<Assignment> assignments) {

        // Only pending rows are removed, so completed rows and submitted rows survive a refresh
        // from new data.
        deletePendingAssignments();

        SQLiteDatabase db = getWritableDatabase();

        List<Long> rows = new ArrayList<>();

        // All inserts share one transaction. The returned list follows the input order, each entry
        // being that insert's row id or -1; an empty input still clears the pending rows and
        // returns an empty list.
        db.beginTransaction();
        for (Assignment assignment: assignments) {
            ContentValues values = new ContentValues();
            values.put(AssignmentEntry.COLUMN_ID, assignment.id);
            values.put(AssignmentEntry.COLUMN_METER, assignment.meter);
            values.put(AssignmentEntry.COLUMN_METER_TYPE, assignment.meterType);
            values.put(AssignmentEntry.COLUMN_METER_TYPE_DESC, assignment.meterTypeDesc);
            values.put(AssignmentEntry.COLUMN_COORDINATES, assignment.coordinates);
            values.put(AssignmentEntry.COLUMN_MORE_INFO, assignment.moreInfo);
            values.put(AssignmentEntry.COLUMN_DATE_TIME, assignment.dateTime);
            // Tasks are stored as JSON so updateAssignments can compare them with roles after they
            // are read back.
            values.put(AssignmentEntry.COLUMN_TASKS, gson.toJson(assignment.tasks));
            long row = db.insert(AssignmentEntry.TABLE, null, values);
            rows.add(row);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();

        return rows;
    }

    /**
     * Returns every row whose complete flag is 0, whatever its submitted flag, and builds each
     * Assignment with submitted set to false.
     */
    public List<Assignment> getAssignments(){

        SQLiteDatabase db = getReadableDatabase();

        List<Assignment> assignments = new ArrayList<>();

        String[] projection = {
                AssignmentEntry._ID,
                AssignmentEntry.COLUMN_ID,
                AssignmentEntry.COLUMN_METER,
                AssignmentEntry.COLUMN_METER_TYPE,
                AssignmentEntry.COLUMN_METER_TYPE_DESC,
                AssignmentEntry.COLUMN_COORDINATES,
                AssignmentEntry.COLUMN_MORE_INFO,
                AssignmentEntry.COLUMN_DATE_TIME,
                AssignmentEntry.COLUMN_TASKS
        };

        Cursor cursor = db.query(AssignmentEntry.TABLE,
                projection,
                String.format("%s = 0", AssignmentEntry.COLUMN_COMPLETE),
                null,
                null,
                null,
                null);

        while (cursor.moveToNext()) {
            // _ID is the local row key that the update and delete methods match on, distinct from
            // the assignment's own id column.
            int _id = cursor.getInt(cursor.getColumnIndexOrThrow(AssignmentEntry._ID));
            int id = cursor.getInt(cursor.getColumnIndexOrThrow(AssignmentEntry.COLUMN_ID));
            String meter = cursor.getString(cursor.getColumnIndexOrThrow(AssignmentEntry.COLUMN_METER));
            int meterType = cursor.getInt(cursor.getColumnIndexOrThrow(AssignmentEntry.COLUMN_METER_TYPE));
            String meterTypeDesc = cursor.getString(cursor.getColumnIndexOrThrow(AssignmentEntry.COLUMN_METER_TYPE_DESC));
            String coordinates = cursor.getString(cursor.getColumnIndexOrThrow(AssignmentEntry.COLUMN_COORDINATES));
            String moreInfo = cursor.getString(cursor.getColumnIndexOrThrow(AssignmentEntry.COLUMN_MORE_INFO));
            String dateTime = cursor.getString(cursor.getColumnIndexOrThrow(AssignmentEntry.COLUMN_DATE_TIME));
            String tasks = cursor.getString(cursor.getColumnIndexOrThrow(AssignmentEntry.COLUMN_TASKS));

            assignments.add(new Assignment(_id,
                    id,
                    meter,
                    meterType,
                    meterTypeDesc,
                    coordinates,
                    moreInfo,
                    dateTime,
                    gson.fromJson(tasks, List.class),
                    false));
        }

        cursor.close();
        db.close();
        return assignments;
    }

    /**
     * Drops pending assignments the officer's new roles cannot serve. Example: with roles ["a"],
     * an assignment with tasks ["b","c"] is collected and deleted, while one with tasks ["a","b"]
     * is kept. Returns the number deleted, or 0 when none match. The database opened at the first
     * line is closed inside getAssignments.
     */
    public Integer updateAssignments(List<String> roles) {

        getWritableDatabase();

        List<Integer> ids = new ArrayList<>();
        int deletedAssignments = 0;

        //Get assignments
        List<Assignment> assignments = getAssignments();

        for(Assignment assignment: assignments){
            //Assignments sharing no task with the new roles can no longer be completed
            if (Collections.disjoint(roles, assignment.tasks)){
                ids.add(assignment._id);
            }
        }

        //Delete assignments
        if(!ids.isEmpty()){
            deletedAssignments = deleteUncompletableAssignments(ids);
        }

        return deletedAssignments;
    }

    /**
     * Returns rows with complete set to 1, reading the submitted flag so callers can tell sent
     * work from unsent.
     */
    public List<Assignment> getCompletedAssignments(){
        SQLiteDatabase db = getReadableDatabase();

        List<Assignment> assignments = new ArrayList<>();

        String[] projection = {
                AssignmentEntry._ID,
                AssignmentEntry.COLUMN_ID,
                AssignmentEntry.COLUMN_METER,
                AssignmentEntry.COLUMN_METER_TYPE,
                AssignmentEntry.COLUMN_METER_TYPE_DESC,
                AssignmentEntry.COLUMN_COORDINATES,
                AssignmentEntry.COLUMN_MORE_INFO,
                AssignmentEntry.COLUMN_DATE_TIME,
                AssignmentEntry.COLUMN_TASKS,
                AssignmentEntry.COLUMN_SUBMITTED
        };

        Cursor cursor = db.query(AssignmentEntry.TABLE,
                projection,
                String.format("%s = 1", AssignmentEntry.COLUMN_COMPLETE),
                null,
                null,
                null,
                null);

        while (cursor.moveToNext()) {
            int _id = cursor.getInt(cursor.getColumnIndexOrThrow(AssignmentEntry._ID));
            int id = cursor.getInt(cursor.getColumnIndexOrThrow(AssignmentEntry.COLUMN_ID));
            String meter = cursor.getString(cursor.getColumnIndexOrThrow(AssignmentEntry.COLUMN_METER));
            int meterType = cursor.getInt(cursor.getColumnIndexOrThrow(AssignmentEntry.COLUMN_METER_TYPE));
            String meterTypeDesc = cursor.getString(cursor.getColumnIndexOrThrow(AssignmentEntry.COLUMN_METER_TYPE_DESC));
            String coordinates = cursor.getString(cursor.getColumnIndexOrThrow(AssignmentEntry.COLUMN_COORDINATES));
            String moreInfo = cursor.getString(cursor.getColumnIndexOrThrow(AssignmentEntry.COLUMN_MORE_INFO));
            String dateTime = cursor.getString(cursor.getColumnIndexOrThrow(AssignmentEntry.COLUMN_DATE_TIME));
            String tasks = cursor.getString(cursor.getColumnIndexOrThrow(AssignmentEntry.COLUMN_TASKS));
            boolean submitted = cursor.getInt(cursor.getColumnIndexOrThrow(AssignmentEntry.COLUMN_SUBMITTED)) == 1;

            assignments.add(new Assignment(_id,
                    id,
                    meter,
                    meterType,
                    meterTypeDesc,
                    coordinates,
                    moreInfo,
                    dateTime,
                    gson.fromJson(tasks, List.class),
                    submitted));
        }

        cursor.close();
        db.close();
        return assignments;
    }

    /**
     * id is the local _ID, not the assignment's own id. Sets complete and stores the submission as
     * JSON, which getAssignmentsPendingSubmission later parses; returns the number of rows
     * changed, 0 if no row has that _ID.
     */
    public int setAssignmentAsComplete(int id, AssignmentSubmission assignment) {

        SQLiteDatabase db = getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        contentValues.put(AssignmentEntry.COLUMN_COMPLETE, 1);
        contentValues.put(AssignmentEntry.COLUMN_PENDING_ASSIGNMENT, gson.toJson(assignment));

        int rowsUpdated = db.update(AssignmentEntry.TABLE, contentValues,
                AssignmentEntry._ID + " = ?", new String[]{String.valueOf(id)});

        db.close();
        return rowsUpdated;
    }

    /**
     * Sets both flags at once, so a row can go straight from pending to submitted without storing
     * a submission.
     */
    public int setAssignmentAsSubmitted(int id) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        contentValues.put(AssignmentEntry.COLUMN_COMPLETE, 1);
        contentValues.put(AssignmentEntry.COLUMN_SUBMITTED, 1);

        int rowsUpdated = db.update(AssignmentEntry.TABLE, contentValues,
                AssignmentEntry._ID + " = ?", new String[]{String.valueOf(id)});

        db.close();
        return rowsUpdated;
    }

    /**
     * Returns false when an update throws. In that case the transaction ends without being marked
     * successful, so all updates are rolled back.
     */
    public boolean setAssignmentsAsSubmitted(List<AssignmentSubmission> assignmentSubmissions) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Each submission is matched by its _id; a submission with no matching row updates
            // nothing and does not count as a failure.
            for (AssignmentSubmission assignmentSubmission : assignmentSubmissions) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(AssignmentEntry.COLUMN_COMPLETE, 1);
                contentValues.put(AssignmentEntry.COLUMN_SUBMITTED, 1);
                db.update(AssignmentEntry.TABLE, contentValues,
                        AssignmentEntry._ID + " = ?", new String[]{String.valueOf(assignmentSubmission._id)});
            }
            db.setTransactionSuccessful();
        } catch (Throwable throwable) {
            db.endTransaction();
            db.close();
            return false;
        }
        db.endTransaction();
        db.close();
        return true;
    }

    /**
     * Removes every assignment row whatever its flags, including completed work not yet submitted.
     */
    public int deleteAssignments() {
        SQLiteDatabase db = getWritableDatabase();
        int rowsDeleted = db.delete(AssignmentEntry.TABLE, null, null);
        db.close();
        return rowsDeleted;
    }

    /**
     * Removes only rows that are both completed and submitted, keeping completed work still
     * waiting to be sent.
     */
    public int deleteCompletedAssignments() {
        SQLiteDatabase db = getWritableDatabase();
        int rowsDeleted = db.delete(AssignmentEntry.TABLE, String.format("%s = 1 and %s = 1",
                AssignmentEntry.COLUMN_COMPLETE, AssignmentEntry.COLUMN_SUBMITTED), null);
        db.close();
        return rowsDeleted;
    }

    /**
     * Removes only rows with both flags at 0; rows marked complete or submitted are kept.
     */
    public int deletePendingAssignments() {
        SQLiteDatabase db = getWritableDatabase();
        int rowsDeleted = db.delete(AssignmentEntry.TABLE, String.format("%s = 0 and %s = 0",
                AssignmentEntry.COLUMN_COMPLETE, AssignmentEntry.COLUMN_SUBMITTED), null);
        db.close();
        return rowsDeleted;
    }

    /**
     * Joins the ids into one where clause, for example ids [3, 7] give "(_ID = 3 or _ID = 7) and
     * SUBMITTED = 0", so rows already submitted are never deleted. Callers must pass a non-empty
     * list.
     */
    public int deleteUncompletableAssignments(List<Integer> ids) {
        SQLiteDatabase db = getWritableDatabase();
        StringBuilder where = new StringBuilder();
        int size = ids.size();
        for(int i = 0; i < size; i++){
            // Appended as plain ASCII digits, whatever the device's locale.
            where.append(AssignmentEntry._ID).append(" = ").append(ids.get(i));
            // The separator goes only between terms, so the clause never ends with a dangling
            // "or".
            if(i < size - 1){
                where.append(" or ");
            }
        }
        int rowsDeleted = db.delete(AssignmentEntry.TABLE, String.format("(%s) and %s = 0",
                where.toString(), AssignmentEntry.COLUMN_SUBMITTED), null);
        db.close();
        return rowsDeleted;

    }

    /**
     * Rebuilds the submissions stored by setAssignmentAsComplete for rows that are completed but
     * not yet submitted, in the order the query returns them.
     */
    public List<AssignmentSubmission> getAssignmentsPendingSubmission(){

        SQLiteDatabase db = getReadableDatabase();

        List<AssignmentSubmission> assignments = new ArrayList<>();

        String[] projection = {
                AssignmentEntry.COLUMN_PENDING_ASSIGNMENT,
        };

        Cursor cursor = db.query(AssignmentEntry.TABLE,
                projection,
                String.format("%s = 1 and %s = 0",
                        AssignmentEntry.COLUMN_COMPLETE,
                        AssignmentEntry.COLUMN_SUBMITTED),
                null,
                null,
                null,
                null);

        while (cursor.moveToNext()) {

            String assignment = cursor.getString(cursor.getColumnIndexOrThrow(AssignmentEntry.COLUMN_PENDING_ASSIGNMENT));

            // Each JSON value is parsed straight into an AssignmentSubmission, so its _id can be
            // handed to setAssignmentsAsSubmitted.
            assignments.add(gson.fromJson(assignment, AssignmentSubmission.class));
        }

        cursor.close();
        db.close();
        return assignments;
    }
}
