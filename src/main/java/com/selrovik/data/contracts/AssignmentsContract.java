/*
 * Holds the table name, column names and SQL statements for the local assignments table, as
 * constants only. The create statement and the column constants must stay in step: each %s in the
 * create string is filled in order by the argument list after it. Adding a column therefore means
 * adding both a clause and an argument at the same position.
 */
package com.selrovik.data.contracts;

import android.provider.BaseColumns;

/**  Specifies the metadata for the assignments table and the AssignmentsEntry
 public class*/
public class AssignmentsContract {

    /**
     * The row key is the _ID column from BaseColumns, kept apart from COLUMN_ID, which stores the
     * assignment's own id.
     */
    public static class AssignmentEntry implements BaseColumns {

        public static final String TABLE = "assignments",
                COLUMN_ID = "id",
                COLUMN_METER = "meter",
                COLUMN_METER_TYPE = "meter_type",
                COLUMN_METER_TYPE_DESC = "meter_type_desc",
                COLUMN_COORDINATES = "coordinates",
                COLUMN_MORE_INFO = "more_info",
                COLUMN_DATE_TIME = "date_time",
                COLUMN_TASKS = "tasks",
                COLUMN_COMPLETE = "complete",
                COLUMN_SUBMITTED = "submitted",
                COLUMN_PENDING_ASSIGNMENT = "pending_assignment";


        /*Command for creating the assignment table*/
        public static final String SQL_CREATE_TABLE = String.format("create table if not exists %s(" +
                        "%s integer primary key autoincrement not null, "+
                        "%s integer not null, "+
                        "%s text not null, "+
                        "%s integer not null, "+
                        "%s text not null, "+
                        "%s text, "+/*the coordinates may not be avaiable*/
                        "%s text, "+
                        "%s timestamp, "+
                        "%s text not null, "+
                        "%s integer not null default 0, "+
                        "%s integer not null default 0, "+
                        "%s text)",TABLE, _ID, COLUMN_ID, COLUMN_METER,
                COLUMN_METER_TYPE, COLUMN_METER_TYPE_DESC, COLUMN_COORDINATES, COLUMN_MORE_INFO,
                COLUMN_DATE_TIME, COLUMN_TASKS, COLUMN_COMPLETE, COLUMN_SUBMITTED, COLUMN_PENDING_ASSIGNMENT);


        /**
         * Adds the submitted column with default 0 to a table built without it, so existing rows
         * read as not submitted.
         */
        public static final String SQL_UPDATE_TABLE = String.format("alter table %s add column %s integer not null default 0",
                TABLE, COLUMN_SUBMITTED);

        /*Command for dropping the assignment table if it exists*/
        public static final String SQL_DROP_TABLE = String.format("drop table if exists %s", TABLE);

    }
}
