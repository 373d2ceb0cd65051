// Stand-in for LiteOrm 1.9 (com.litesuits.orm, not served): a small replacement over android.database.sqlite with only the members this app calls.
package com.litesuits.orm.db.assit;

/**
 * A SELECT on one entity class: where clause with ? arguments, order, limit.
 */
public class QueryBuilder<T> {
    protected Class<T> clazz;
    protected WhereBuilder whereBuilder;
    protected StringBuilder order;
    protected String limit;

    public QueryBuilder(Class<T> claxx) {
        this.clazz = claxx;
        this.whereBuilder = new WhereBuilder(claxx);
    }

    public static <T> QueryBuilder<T> create(Class<T> claxx) {
        return new QueryBuilder<>(claxx);
    }

    public Class<T> getQueryClass() {
        return clazz;
    }

    public WhereBuilder getwhereBuilder() {
        return whereBuilder;
    }

    /** Replaces the where clause, e.g. where("type = ?", "3"). */
    public QueryBuilder<T> where(String where, Object... whereArgs) {
        whereBuilder.where(where, whereArgs);
        return this;
    }

    private void appendOrder(String part) {
        if (order == null) order = new StringBuilder(part);
        else order.append(", ").append(part);
    }

    public QueryBuilder<T> limit(int start, int length) {
        this.limit = start + "," + length;
        return this;
    }

    public QueryBuilder<T> limit(String limit) {
        this.limit = limit;
        return this;
    }

    /** ORDER BY text, or null. */
    public String getOrder() {
        return order == null ? null : order.toString();
    }

    /** LIMIT text, or null. */
    public String getLimit() {
        return limit;
    }
}
