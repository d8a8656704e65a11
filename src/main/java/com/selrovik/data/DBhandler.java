package com.selrovik.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.selrovik.MyApp;
import com.selrovik.data.contracts.AssignmentsContract;
import com.selrovik.data.contracts.FieldOfficerContract;
import com.selrovik.data.models.Assignment;
import com.selrovik.data.models.AssignmentSubmission;
import com.selrovik.data.models.FieldOfficer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * SQLite store for the signed-in field officer and their assignments. Most methods close the
 * shared database before returning, so each call opens it again through the helper.
 */
public class DBhandler extends SQLiteOpenHelper {

    private static final int VERSION = 1;
    private static final String DB = "selrovik.db";

    @Inject
    Gson gson;

    /**
     * The helper must be built first. The Gson field is injected from the application component
     * right after, so it is null during the super call.
     */
    public DBhandler(Context context) {
        super(context, DB, null, VERSION);
        ((MyApp) context.getApplicationContext()).getAppComponent().inject(this);
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(FieldOfficerContract.FieldOfficerEntry.SQL_CREATE_TABLE);
        sqLiteDatabase.execSQL(AssignmentsContract.AssignmentEntry.SQL_CREATE_TABLE);
    }

    /**
     * Left empty while VERSION is 1. Raising VERSION without adding code here keeps the old tables
     * unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }


    public long addFieldOfficer(FieldOfficer fieldOfficer) {

        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id", fieldOfficer.id);
        values.put("name", fieldOfficer.name);
        values.put("phone", fieldOfficer.phone);
        values.put("emp_id", fieldOfficer.empId);
        values.put("account", fieldOfficer.account);
        values.put("status", fieldOfficer.status);
        values.put("group_id", fieldOfficer.group);
        values.put("group_name", fieldOfficer.groupName);
        values.put("roles", gson.toJson(fieldOfficer.roles));
        values.put("auth_token", fieldOfficer.authToken);

        // Only one officer row is ever kept: every earlier row is removed before the insert. The
        // delete and insert are not in one transaction, so a failed insert leaves the table empty.
        db.delete("field_officer", null, null); //delete all from table

        // Returns the new row id, or -1 if the insert failed.
        long row = db.insert("field_officer",
                null,
                values);
        db.close();

        return row;
    }

    public int updateFieldOfficer(FieldOfficer fieldOfficer) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", fieldOfficer.name);
        contentValues.put("emp_id", fieldOfficer.empId);
        contentValues.put("group_id", fieldOfficer.group);
        contentValues.put("roles", gson.toJson(fieldOfficer.roles));
        contentValues.put("auth_token", fieldOfficer.authToken);
        // It returns 0 when no officer with that id is stored.
        int rowsUpdated = db.update("field_officer", contentValues,
                "id = ?", new String[]{String.valueOf(fieldOfficer.id)});
        db.close();
        return rowsUpdated;
    }

    public FieldOfficer getFieldOfficer(){

        SQLiteDatabase db = getReadableDatabase();
        String[] projection = {
                "id",
                "name",
                "phone",
                "emp_id",
                "account",
                "status",
                "group_id",
                "group_name",
                "roles",
                "auth_token"
        };

        Cursor cursor = db.query("field_officer",
                projection,
                null,
                null,
                null,
                null,
                null);

        FieldOfficer fieldOfficer = null;
        // Only the first row is read; addFieldOfficer keeps at most one.
        if(cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            String phone = cursor.getString(cursor.getColumnIndexOrThrow("phone"));
            String empId = cursor.getString(cursor.getColumnIndexOrThrow("emp_id"));
            int account = cursor.getInt(cursor.getColumnIndexOrThrow("account"));
            int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
            int group = cursor.getInt(cursor.getColumnIndexOrThrow("group_id"));
            String groupName = cursor.getString(cursor.getColumnIndexOrThrow("group_name"));
            String roles = cursor.getString(cursor.getColumnIndexOrThrow("roles"));
            String auth_token = cursor.getString(cursor.getColumnIndexOrThrow("auth_token"));
            // Roles come back as a raw List from Gson, so numeric JSON values become Doubles. A
            // null roles column gives a null list.
            fieldOfficer = new FieldOfficer(id, name, phone, empId, account,
                    status, null, group, groupName, gson.fromJson(roles, List.class), auth_token);
        }
        cursor.close();

        return fieldOfficer;
    }

    public int removeFieldOfficer() {
        // Assignments are cleared first so none survive without an officer. Passing "1" as the
        // where clause makes delete return the number of removed rows.
        deleteAssignments();
        return getWritableDatabase().delete("field_officer", "1", null);
    }

    //Assignments

    public List<Long> addAssignments(List<Assignment> assignments) {

        // Only assignments not yet completed or submitted are replaced. Completed work waiting for
        // upload stays, even if the same id comes again in the new list.
        deletePendingAssignments();

        SQLiteDatabase db = getWritableDatabase();

        List<Long> rows = new ArrayList<>();

        // One transaction makes the inserts much faster. Because setTransactionSuccessful is
        // always reached, rows that fail to insert, returned as -1, do not roll back the others.
        db.beginTransaction();
        for (Assignment assignment: assignments) {
            ContentValues values = new ContentValues();
            values.put("id", assignment.id);
            values.put("meter", assignment.meter);
            values.put("meter_type", assignment.meterType);
            values.put("meter_type_desc", assignment.meterTypeDesc);
            values.put("coordinates", assignment.coordinates);
            values.put("more_info", assignment.moreInfo);
            values.put("date_time", assignment.dateTime);
            values.put("tasks", gson.toJson(assignment.tasks));
            long row = db.insert("assignments", null, values);
            rows.add(row);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();

        return rows;
    }

    public List<Assignment> getAssignments(){

        SQLiteDatabase db = getReadableDatabase();

        List<Assignment> assignments = new ArrayList<>();

        String[] projection = {
                "_id",
                "id",
                "meter",
                "meter_type",
                "meter_type_desc",
                "coordinates",
                "more_info",
                "date_time",
                "tasks"
        };

        Cursor cursor = db.query("assignments",
                projection,
                String.format("%s = 0", "complete"),
                null,
                null,
                null,
                null);

        while (cursor.moveToNext()) {
            int _id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
            String meter = cursor.getString(cursor.getColumnIndexOrThrow("meter"));
            int meterType = cursor.getInt(cursor.getColumnIndexOrThrow("meter_type"));
            String meterTypeDesc = cursor.getString(cursor.getColumnIndexOrThrow("meter_type_desc"));
            String coordinates = cursor.getString(cursor.getColumnIndexOrThrow("coordinates"));
            String moreInfo = cursor.getString(cursor.getColumnIndexOrThrow("more_info"));
            String dateTime = cursor.getString(cursor.getColumnIndexOrThrow("date_time"));
            String tasks = cursor.getString(cursor.getColumnIndexOrThrow("tasks"));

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
     * Removes open assignments whose tasks no longer overlap the officer's roles. It returns the
     * number deleted; 0 if nothing matched.
     */
    public Integer updateAssignments(List<String> roles) {

        getWritableDatabase();

        List<Integer> ids = new ArrayList<>();
        int deletedAssignments = 0;

        //Get assignments
        List<Assignment> assignments = getAssignments();

        // getAssignments returns only incomplete rows, so completed work is never checked here.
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

    public List<Assignment> getCompletedAssignments(){
        SQLiteDatabase db = getReadableDatabase();

        List<Assignment> assignments = new ArrayList<>();

        String[] projection = {
                "_id",
                "id",
                "meter",
                "meter_type",
                "meter_type_desc",
                "coordinates",
                "more_info",
                "date_time",
                "tasks",
                "submitted"
        };

        Cursor cursor = db.query("assignments",
                projection,
                String.format("%s = 1", "complete"),
                null,
                null,
                null,
                null);

        while (cursor.moveToNext()) {
            int _id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
            String meter = cursor.getString(cursor.getColumnIndexOrThrow("meter"));
            int meterType = cursor.getInt(cursor.getColumnIndexOrThrow("meter_type"));
            String meterTypeDesc = cursor.getString(cursor.getColumnIndexOrThrow("meter_type_desc"));
            String coordinates = cursor.getString(cursor.getColumnIndexOrThrow("coordinates"));
            String moreInfo = cursor.getString(cursor.getColumnIndexOrThrow("more_info"));
            String dateTime = cursor.getString(cursor.getColumnIndexOrThrow("date_time"));
            String tasks = cursor.getString(cursor.getColumnIndexOrThrow("tasks"));
            boolean submitted = cursor.getInt(cursor.getColumnIndexOrThrow("submitted")) == 1;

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
     * The submission is stored as JSON so it can be uploaded later via
     * getAssignmentsPendingSubmission. The id is the local _id, not the server id.
     */
    public int setAssignmentAsComplete(int id, AssignmentSubmission assignment) {

        SQLiteDatabase db = getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        contentValues.put("complete", 1);
        contentValues.put("pending_assignment", gson.toJson(assignment));

        int rowsUpdated = db.update("assignments", contentValues,
                "_id = ?", new String[]{String.valueOf(id)});

        db.close();
        return rowsUpdated;
    }

    public int setAssignmentAsSubmitted(int id) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        contentValues.put("complete", 1);
        contentValues.put("submitted", 1);

        int rowsUpdated = db.update("assignments", contentValues,
                "_id = ?", new String[]{String.valueOf(id)});

        db.close();
        return rowsUpdated;
    }

    /**
     * Returns false when an update throws. In that case the transaction ends without being marked
     * successful, so all updates are rolled back.
     */
    public boolean setAssignmentsAsSubmitted(List<AssignmentSubmission> ids) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (AssignmentSubmission assignmentSubmission : ids) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("complete", 1);
                contentValues.put("submitted", 1);
                // An _id with no matching row is skipped silently.
                db.update("assignments", contentValues,
                        "_id = ?", new String[]{String.valueOf(assignmentSubmission._id)});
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

    public int deleteAssignments() {
        SQLiteDatabase db = getWritableDatabase();
        int row = db.delete("assignments", null, null);
        db.close();
        return row;
    }

    /**
     * Removes only rows that are both complete and submitted. Work done but not yet uploaded is
     * kept.
     */
    public int deleteCompletedAssignments() {
        SQLiteDatabase db = getWritableDatabase();
        int row = db.delete("assignments", String.format("%s = 1 and %s = 1",
                "complete", "submitted"), null);
        db.close();
        return row;
    }

    public int deletePendingAssignments() {
        SQLiteDatabase db = getWritableDatabase();
        int row = db.delete("assignments", String.format("%s = 0 and %s = 0",
                "complete", "submitted"), null);
        db.close();
        return row;
    }

    /**
     * Builds "_id = a or _id = b ...". An empty list gives "() and submitted = 0", which is not
     * valid SQL. The only caller guards against that.
     */
    public int deleteUncompletableAssignments(List<Integer> ids) {
        SQLiteDatabase db = getWritableDatabase();
        StringBuilder where = new StringBuilder();
        int size = ids.size();
        for(int i = 0; i < size; i++){
            // Appended as plain ASCII digits, whatever the device's locale.
            where.append("_id = ").append(ids.get(i));
            if(i < size - 1){
                where.append(" or ");
            }
        }
        // Submitted rows are never deleted here, whatever ids are passed.
        int row = db.delete("assignments", String.format("(%s) and %s = 0",
                where.toString(), "submitted"), null);
        db.close();
        return row;

    }

    /**
     * Returns work that is completed but not yet submitted, rebuilt from the JSON saved by
     * setAssignmentAsComplete.
     */
    public List<AssignmentSubmission> getAssignmentsPendingSubmission(){

        SQLiteDatabase db = getReadableDatabase();

        List<AssignmentSubmission> assignments = new ArrayList<>();

        String[] projection = {
                "pending_assignment",
        };

        Cursor cursor = db.query("assignments",
                projection,
                String.format("%s = 1 and %s = 0",
                        "complete",
                        "submitted"),
                null,
                null,
                null,
                null);

        while (cursor.moveToNext()) {

            String assignment = cursor.getString(cursor.getColumnIndexOrThrow("pending_assignment"));

            // A null pending_assignment column makes Gson add a null element.
            assignments.add(gson.fromJson(assignment, AssignmentSubmission.class));
        }

        cursor.close();
        db.close();
        return assignments;
    }
}
