/*
 * Defines the local field_officer table: its name, its column names and the statements to create
 * and drop it. The create string's placeholders are filled in argument order, starting with the
 * table name and then BaseColumns._ID as the autoincrement key, so each column clause lines up
 * with the constant at the same position.
 */
package com.selrovik.data.contracts;

import android.provider.BaseColumns;

/**
 * Specifies the metadata for the field_officer table and the FieldOfficerEntry public class
 */

public class FieldOfficerContract {

    /**
     * Every column except the _ID key is declared not null, so an insert has to supply all ten
     * values.
     */
    public static class FieldOfficerEntry implements BaseColumns {

        /**
         * COLUMN_GROUP is stored as group_id; group alone is an SQL keyword and would need quoting
         * as a column name.
         */
        public static final String TABLE = "field_officer",
                COLUMN_ID = "id",
                COLUMN_NAME = "name",
                COLUMN_PHONE = "phone",
                COLUMN_EMP_ID = "emp_id",
                COLUMN_ACCOUNT = "account",
                COLUMN_STATUS = "status",
                COLUMN_GROUP = "group_id",
                COLUMN_GROUP_NAME = "group_name",
                COLUMN_ROLES = "roles",
                COLUMN_AUTH_TOKEN = "auth_token";

        /*Command for creating field_officer table*/
        public static final String SQL_CREATE_TABLE = String.format(
                "create table if not exists %s(" +
                        "%s integer primary key autoincrement not null, " +
                        "%s integer not null, " +
                        "%s text not null, " +
                        "%s text not null, " +
                        "%s text not null, " +
                        "%s integer not null, " +
                        "%s integer not null, " +
                        "%s integer not null, " +
                        "%s text not null, " +
                        "%s text not null, " +
                        "%s text not null)", TABLE,
                _ID, COLUMN_ID, COLUMN_NAME, COLUMN_PHONE, COLUMN_EMP_ID, COLUMN_ACCOUNT,
                COLUMN_STATUS, COLUMN_GROUP, COLUMN_GROUP_NAME, COLUMN_ROLES, COLUMN_AUTH_TOKEN
        );

        /*Command for dropping the field_officer table if it exists*/
        public static final String SQL_DROP_TABLE = String.format("drop table if exists %s", TABLE);
    }
}
