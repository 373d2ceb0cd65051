// Stand-in for LiteOrm 1.9 (com.litesuits.orm, not served): a small replacement over android.database.sqlite with only the members this app calls.
package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A WHERE clause with ? placeholders and its arguments, for one entity class.
 */
public class WhereBuilder {
    public static final String AND = " AND ";
    public static final String OR = " OR ";

    protected Class tableClass;
    protected String where;
    protected Object[] whereArgs;

    public WhereBuilder(Class tableClass) {
        this.tableClass = tableClass;
    }

    public WhereBuilder(Class tableClass, String where, Object[] whereArgs) {
        this.tableClass = tableClass;
        this.where = where;
        this.whereArgs = whereArgs;
    }

    public static WhereBuilder create(Class tableClass) {
        return new WhereBuilder(tableClass);
    }

    public static WhereBuilder create(Class tableClass, String where, Object[] whereArgs) {
        return new WhereBuilder(tableClass, where, whereArgs);
    }

    public Class getTableClass() {
        return tableClass;
    }

    /** Replaces the clause. */
    public WhereBuilder where(String where, Object... whereArgs) {
        this.where = where;
        this.whereArgs = whereArgs;
        return this;
    }

    /** Appends text (a connector, a condition or both) and its arguments. */
    public WhereBuilder append(String connect, String whereString, Object... args) {
        StringBuilder sb = new StringBuilder(where == null ? "" : where);
        if (connect != null && sb.length() > 0) sb.append(connect);
        if (whereString != null) sb.append(whereString);
        where = sb.toString();
        if (args != null && args.length > 0) {
            List<Object> all = new ArrayList<>();
            if (whereArgs != null) all.addAll(Arrays.asList(whereArgs));
            all.addAll(Arrays.asList(args));
            whereArgs = all.toArray();
        }
        return this;
    }

    public WhereBuilder and() {
        where = (where == null ? "" : where) + AND;
        return this;
    }

    public WhereBuilder or() {
        where = (where == null ? "" : where) + OR;
        return this;
    }

    public WhereBuilder and(String where, Object... whereArgs) {
        return append(AND, where, whereArgs);
    }

    public WhereBuilder or(String where, Object... whereArgs) {
        return append(OR, where, whereArgs);
    }

    public WhereBuilder equals(String column, Object value) {
        return append(null, column + "=?", value);
    }

    public WhereBuilder in(String column, Object... values) {
        StringBuilder sb = new StringBuilder(column).append(" IN (");
        for (int i = 0; i < values.length; i++) sb.append(i == 0 ? "?" : ",?");
        sb.append(')');
        return append(null, sb.toString(), values);
    }

    /** The clause without the WHERE keyword, or "" when there is none. */
    public String createWhereString() {
        return where == null ? "" : where;
    }

    /** The arguments as SQL parameter strings (booleans as 1/0, as they are stored). */
    public String[] transToStringArray() {
        if (whereArgs == null || whereArgs.length == 0) return null;
        String[] args = new String[whereArgs.length];
        for (int i = 0; i < whereArgs.length; i++) {
            Object a = whereArgs[i];
            if (a instanceof Boolean) args[i] = ((Boolean) a) ? "1" : "0";
            else args[i] = String.valueOf(a);
        }
        return args;
    }
}
