// Stand-in for LiteOrm 1.9 (com.litesuits.orm, not served): a small replacement over android.database.sqlite with only the members this app calls.
package com.litesuits.orm.db.enums;

/**
 * How a primary key gets its value: set by the caller, or given by SQLite when the field is 0/null.
 */
public enum AssignType {
    BY_MYSELF,
    AUTO_INCREMENT
}
