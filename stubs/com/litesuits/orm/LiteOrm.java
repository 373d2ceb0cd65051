// Stand-in for LiteOrm 1.9 (com.litesuits.orm, not served): a small replacement over android.database.sqlite with only the members this app calls.
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.SQLiteHelper;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.EntityTable;
import com.litesuits.orm.db.model.EntityTable.MapProperty;
import com.litesuits.orm.db.model.EntityTable.Property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An object database over SQLite. Tables are made (and given missing columns) from the entity classes on
 * first use; values always travel as SQL parameters. save() inserts, or replaces the row with the same
 * primary key, and writes a generated key back into the entity.
 * A cascade instance (newCascadeInstance) also stores the @Mapping fields: each child goes to its own
 * table and the owner-child links to the table lite_orm_link (owner table, owner key, field, child table,
 * child key, position); queries read the children back, deletes remove owned (OneToOne/OneToMany)
 * children with their owner. A single instance (newSingleInstance) ignores @Mapping fields.
 * Like LiteOrm, a failing call logs the error and returns -1 (save/insert), 0 or an empty list.
 */
public class LiteOrm {
    private static final String TAG = "LiteOrm";
    /**
     * All owner-child links of every mapped field share this one table in this stub, keyed by
     * table name and key text; LiteOrm keeps each pair of mapped entity classes in a relation
     * table of its own.
     */
    private static final String LINK = "lite_orm_link";

    private final DataBaseConfig config;
    private final SQLiteHelper helper;
    private final boolean cascade;
    private final Set<String> checkedTables = new HashSet<>();

    private LiteOrm(DataBaseConfig config, boolean cascade) {
        this.config = config;
        this.cascade = cascade;
        this.helper = new SQLiteHelper(config.context, config.dbName, null, config.dbVersion, config.onUpdateListener);
    }

    public static LiteOrm newSingleInstance(Context context, String dbName) {
        return new LiteOrm(new DataBaseConfig(context, dbName), false);
    }

    public static LiteOrm newSingleInstance(DataBaseConfig config) {
        return new LiteOrm(config, false);
    }

    public static LiteOrm newCascadeInstance(Context context, String dbName) {
        return new LiteOrm(new DataBaseConfig(context, dbName), true);
    }

    public static LiteOrm newCascadeInstance(DataBaseConfig config) {
        return new LiteOrm(config, true);
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        return helper.getWritableDatabase();
    }

    // ------------------------------------------------------------------ save / insert / update

    /** Inserts the entity, or replaces the row with its primary key; returns the row id, -1 on failure. */
    public synchronized long save(Object entity) {
        return write(entity, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Saves each entity in one transaction; returns how many were saved, -1 on failure. */
    public synchronized <T> int save(Collection<T> collection) {
        return writeAll(collection, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Inserts the entity; fails (-1) when a row with its primary key exists. */
    public synchronized long insert(Object entity) {
        return write(entity, SQLiteDatabase.CONFLICT_ABORT);
    }

    public synchronized <T> int insert(Collection<T> collection) {
        return writeAll(collection, SQLiteDatabase.CONFLICT_ABORT);
    }

    /** Updates the row with the entity's primary key; returns the number of rows changed. */
    public synchronized int update(Object entity) {
        if (entity == null) return 0;
        return (int) inTransaction("update", db -> updateEntity(db, entity));
    }

    public synchronized <T> int update(Collection<T> collection) {
        if (collection == null || collection.isEmpty()) return 0;
        return (int) inTransaction("update", db -> {
            int n = 0;
            for (Object o : collection) n += updateEntity(db, o);
            return n;
        });
    }

    private long write(Object entity, int conflict) {
        if (entity == null) return -1;
        return inTransaction("save", db -> saveEntity(db, entity, new IdentityHashMap<Object, String>(), conflict));
    }

    private <T> int writeAll(Collection<T> collection, int conflict) {
        if (collection == null || collection.isEmpty()) return 0;
        return (int) inTransaction("save", db -> {
            IdentityHashMap<Object, String> saved = new IdentityHashMap<>();
            int n = 0;
            for (Object o : collection) {
                if (o == null) continue;
                saveEntity(db, o, saved, conflict);
                n++;
            }
            return n;
        });
    }

    /** A unit of work on the database. */
    private interface Work {
        long run(SQLiteDatabase db) throws Exception;
    }

    /** Runs the work in one transaction; a failure is logged and answered with -1. */
    private synchronized long inTransaction(String what, Work work) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            long n = work.run(db);
            db.setTransactionSuccessful();
            return n;
        } catch (Exception e) {
            Log.e(TAG, what + " failed", e);
            return -1;
        } finally {
            db.endTransaction();
        }
    }

    /** Writes one row (and, cascading, its children); saved maps each written entity to its key. */
    private long saveEntity(SQLiteDatabase db, Object entity, IdentityHashMap<Object, String> saved, int conflict) {
        if (saved.containsKey(entity)) return -1;
        EntityTable t = table(db, entity.getClass());
        long rowId;
        String key;
        if (t.needsGeneratedKey(entity)) {
            rowId = db.insertWithOnConflict(EntityTable.quote(t.name), null, nonEmpty(t.values(entity, false)), conflict);
            if (rowId == -1) throw new IllegalStateException("insert into " + t.name + " failed");
            t.setGeneratedKey(entity, rowId);
            key = String.valueOf(rowId);
        } else {
            if (t.hasKey() && t.key.get(entity) == null) throw new IllegalStateException("primary key of " + t.name + " is null");
            rowId = db.insertWithOnConflict(EntityTable.quote(t.name), null, nonEmpty(t.values(entity, true)), conflict);
            if (rowId == -1) throw new IllegalStateException("insert into " + t.name + " failed");
            key = t.hasKey() ? t.keyString(entity) : String.valueOf(rowId);
        }
        saved.put(entity, key);
        if (cascade && !t.mappings.isEmpty()) saveLinks(db, t, entity, key, saved);
        return rowId;
    }

    private static ContentValues nonEmpty(ContentValues cv) {
        if (cv.size() == 0) cv.putNull("lo_empty");
        return cv;
    }

    private int updateEntity(SQLiteDatabase db, Object entity) {
        EntityTable t = table(db, entity.getClass());
        String key = t.keyString(entity);
        if (key == null) return 0;
        int n = db.update(EntityTable.quote(t.name), nonEmpty(t.values(entity, false)),
                EntityTable.quote(t.keyColumn()) + "=?", new String[]{key});
        if (n > 0 && cascade && !t.mappings.isEmpty()) {
            IdentityHashMap<Object, String> saved = new IdentityHashMap<>();
            saved.put(entity, key);
            saveLinks(db, t, entity, key, saved);
        }
        return n;
    }

    /** Saves the mapped children of an owner and rewrites its links; owned children no longer held are deleted. */
    private void saveLinks(SQLiteDatabase db, EntityTable t, Object owner, String ownerKey, IdentityHashMap<Object, String> saved) {
        for (MapProperty m : t.mappings) {
            List<String> oldKeys = linkedKeys(db, t.name, ownerKey, m.field.getName());
            List<Object> children = new ArrayList<>();
            Object value = m.get(owner);
            if (value instanceof Collection) {
                for (Object c : (Collection<?>) value) if (c != null) children.add(c);
            } else if (value != null) {
                children.add(value);
            }
            EntityTable childTable = table(db, m.elementType);
            List<String> newKeys = new ArrayList<>();
            for (Object child : children) {
                EntityTable ct = table(db, child.getClass());
                saveEntity(db, child, saved, SQLiteDatabase.CONFLICT_REPLACE);
                newKeys.add(saved.get(child));
                childTable = ct;
            }
            db.delete(LINK, "p_table=? AND p_key=? AND field=?", new String[]{t.name, ownerKey, m.field.getName()});
            for (int i = 0; i < newKeys.size(); i++) {
                ContentValues cv = new ContentValues();
                cv.put("p_table", t.name);
                cv.put("p_key", ownerKey);
                cv.put("field", m.field.getName());
                cv.put("c_table", childTable.name);
                cv.put("c_key", newKeys.get(i));
                cv.put("pos", i);
                db.insertOrThrow(LINK, null, cv);
            }
            if (m.owned()) {
                for (String old : oldKeys) {
                    if (!newKeys.contains(old)) deleteByKey(db, table(db, m.elementType), old, new HashSet<String>());
                }
            }
        }
    }

    private List<String> linkedKeys(SQLiteDatabase db, String ownerTable, String ownerKey, String field) {
        List<String> keys = new ArrayList<>();
        Cursor c = db.query(LINK, new String[]{"c_key"}, "p_table=? AND p_key=? AND field=?",
                new String[]{ownerTable, ownerKey, field}, null, null, "pos");
        try {
            while (c.moveToNext()) keys.add(c.getString(0));
        } finally {
            c.close();
        }
        return keys;
    }

    // ------------------------------------------------------------------ delete

    /** Deletes the entity's row (and, cascading, its owned children). */
    public synchronized int delete(Object entity) {
        if (entity == null) return 0;
        return (int) inTransaction("delete", db -> {
            EntityTable t = table(db, entity.getClass());
            String key = t.keyString(entity);
            return key == null ? 0 : deleteByKey(db, t, key, new HashSet<String>());
        });
    }

    public synchronized <T> int delete(Collection<T> collection) {
        if (collection == null) return 0;
        int n = 0;
        for (Object o : collection) n += Math.max(0, delete(o));
        return n;
    }

    /** Deletes every row of the class (and, cascading, their owned children). */
    public synchronized <T> int delete(Class<T> claxx) {
        return deleteWhere(claxx, null, null);
    }

    /** Same as delete(Class). */
    public synchronized <T> int deleteAll(Class<T> claxx) {
        return deleteWhere(claxx, null, null);
    }

    /** Deletes the rows the where clause selects (and, cascading, their owned children). */
    public synchronized int delete(WhereBuilder where) {
        String clause = where.createWhereString();
        return deleteWhere(where.getTableClass(), clause.length() == 0 ? null : clause, where.transToStringArray());
    }

    private int deleteWhere(Class<?> claxx, String where, String[] args) {
        return (int) inTransaction("delete", db -> {
            EntityTable t = table(db, claxx);
            int n;
            if (cascade && !t.mappings.isEmpty()) {
                List<String> keys = new ArrayList<>();
                Cursor c = db.query(EntityTable.quote(t.name), new String[]{EntityTable.quote(t.keyColumn())}, where, args, null, null, null);
                try {
                    while (c.moveToNext()) keys.add(c.getString(0));
                } finally {
                    c.close();
                }
                n = 0;
                Set<String> visited = new HashSet<>();
                for (String k : keys) n += deleteByKey(db, t, k, visited);
            } else {
                n = db.delete(EntityTable.quote(t.name), where, args);
                // links from owners to rows that are gone
                db.execSQL("DELETE FROM " + LINK + " WHERE c_table=? AND c_key NOT IN (SELECT CAST("
                        + EntityTable.quote(t.keyColumn()) + " AS TEXT) FROM " + EntityTable.quote(t.name) + ")", new Object[]{t.name});
            }
            return n;
        });
    }

    private int deleteByKey(SQLiteDatabase db, EntityTable t, String key, Set<String> visited) {
        if (!visited.add(t.name + '#' + key)) return 0;
        if (cascade) {
            for (MapProperty m : t.mappings) {
                if (!m.owned()) continue;
                EntityTable ct = table(db, m.elementType);
                for (String childKey : linkedKeys(db, t.name, key, m.field.getName())) {
                    deleteByKey(db, ct, childKey, visited);
                }
            }
            db.delete(LINK, "p_table=? AND p_key=?", new String[]{t.name, key});
        }
        db.delete(LINK, "c_table=? AND c_key=?", new String[]{t.name, key});
        return db.delete(EntityTable.quote(t.name), EntityTable.quote(t.keyColumn()) + "=?", new String[]{key});
    }

    /** Deletes the database file; the next call opens a new, empty one. */
    public synchronized boolean deleteDatabase() {
        helper.close();
        checkedTables.clear();
        return config.context.deleteDatabase(config.dbName);
    }

    // ------------------------------------------------------------------ query

    public synchronized <T> ArrayList<T> query(Class<T> claxx) {
        return query(new QueryBuilder<>(claxx));
    }

    public synchronized <T> ArrayList<T> query(QueryBuilder<T> qb) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            String where = qb.getwhereBuilder().createWhereString();
            return select(db, qb.getQueryClass(), where.length() == 0 ? null : where,
                    qb.getwhereBuilder().transToStringArray(), qb.getOrder(), qb.getLimit(), new HashMap<String, Object>());
        } catch (Exception e) {
            Log.e(TAG, "query failed", e);
            return new ArrayList<>();
        }
    }

    public synchronized <T> T queryById(long id, Class<T> claxx) {
        return queryById(String.valueOf(id), claxx);
    }

    public synchronized <T> T queryById(String id, Class<T> claxx) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            EntityTable t = table(db, claxx);
            ArrayList<T> list = select(db, claxx, EntityTable.quote(t.keyColumn()) + "=?", new String[]{id}, null, null,
                    new HashMap<String, Object>());
            return list.isEmpty() ? null : list.get(0);
        } catch (Exception e) {
            Log.e(TAG, "query failed", e);
            return null;
        }
    }

    public synchronized long queryCount(Class<?> claxx) {
        return queryCount(new QueryBuilder<>(claxx));
    }

    public synchronized long queryCount(QueryBuilder qb) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            EntityTable t = table(db, qb.getQueryClass());
            String where = qb.getwhereBuilder().createWhereString();
            Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + EntityTable.quote(t.name)
                    + (where.length() == 0 ? "" : " WHERE " + where), qb.getwhereBuilder().transToStringArray());
            try {
                return c.moveToFirst() ? c.getLong(0) : 0;
            } finally {
                c.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "query failed", e);
            return 0;
        }
    }

    /** Reads rows into entities; loaded maps "table#key" to the entity already read (shared children, cycles). */
    @SuppressWarnings("unchecked")
    private <T> ArrayList<T> select(SQLiteDatabase db, Class<T> claxx, String where, String[] args, String order,
                                    String limit, Map<String, Object> loaded) {
        EntityTable t = table(db, claxx);
        StringBuilder sql = new StringBuilder("SELECT ");
        sql.append(t.hasKey() ? "*" : "rowid AS lo_rowid, *").append(" FROM ").append(EntityTable.quote(t.name));
        if (where != null) sql.append(" WHERE ").append(where);
        if (order != null) sql.append(" ORDER BY ").append(order);
        if (limit != null) sql.append(" LIMIT ").append(limit);
        ArrayList<T> result = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        Cursor c = db.rawQuery(sql.toString(), args);
        try {
            int keyIndex = c.getColumnIndex(t.hasKey() ? t.key.column : "lo_rowid");
            int[] index = new int[t.columns.size()];
            for (int i = 0; i < index.length; i++) index[i] = c.getColumnIndex(t.columns.get(i).column);
            while (c.moveToNext()) {
                String key = keyIndex >= 0 ? c.getString(keyIndex) : null;
                Object cached = key == null ? null : loaded.get(t.name + '#' + key);
                if (cached != null) {
                    result.add((T) cached);
                    keys.add(null);
                    continue;
                }
                Object entity = t.newEntity();
                if (t.hasKey() && keyIndex >= 0) t.key.read(c, keyIndex, entity);
                for (int i = 0; i < index.length; i++) {
                    if (index[i] >= 0) t.columns.get(i).read(c, index[i], entity);
                }
                if (key != null) loaded.put(t.name + '#' + key, entity);
                result.add((T) entity);
                keys.add(key);
            }
        } finally {
            c.close();
        }
        if (cascade && !t.mappings.isEmpty()) {
            for (int i = 0; i < result.size(); i++) {
                if (keys.get(i) != null) loadLinks(db, t, result.get(i), keys.get(i), loaded);
            }
        }
        return result;
    }

    private void loadLinks(SQLiteDatabase db, EntityTable t, Object owner, String ownerKey, Map<String, Object> loaded) {
        for (MapProperty m : t.mappings) {
            EntityTable ct = table(db, m.elementType);
            List<Object> children = new ArrayList<>();
            for (String childKey : linkedKeys(db, t.name, ownerKey, m.field.getName())) {
                Object child = loaded.get(ct.name + '#' + childKey);
                if (child == null) {
                    List<?> found = select(db, m.elementType, EntityTable.quote(ct.keyColumn()) + "=?",
                            new String[]{childKey}, null, null, loaded);
                    child = found.isEmpty() ? null : found.get(0);
                }
                if (child != null) children.add(child);
            }
            m.set(owner, children);
        }
    }

    // ------------------------------------------------------------------ tables

    /** The table of the class, created (or given its missing columns) on first use. */
    private EntityTable table(SQLiteDatabase db, Class<?> claxx) {
        EntityTable t = EntityTable.get(claxx);
        if (!checkedTables.contains(t.name)) {
            if (checkedTables.isEmpty()) {
                db.execSQL("CREATE TABLE IF NOT EXISTS " + LINK
                        + " (p_table TEXT, p_key TEXT, field TEXT, c_table TEXT, c_key TEXT, pos INTEGER)");
                db.execSQL("CREATE INDEX IF NOT EXISTS lite_orm_link_p ON " + LINK + " (p_table, p_key)");
                db.execSQL("CREATE INDEX IF NOT EXISTS lite_orm_link_c ON " + LINK + " (c_table, c_key)");
            }
            db.execSQL(t.createSql());
            Set<String> existing = new HashSet<>();
            Cursor c = db.rawQuery("PRAGMA table_info(" + EntityTable.quote(t.name) + ")", null);
            try {
                int nameIndex = c.getColumnIndex("name");
                while (c.moveToNext()) existing.add(c.getString(nameIndex).toLowerCase(java.util.Locale.ROOT));
            } finally {
                c.close();
            }
            for (Property p : t.columns) {
                if (!existing.contains(p.column.toLowerCase(java.util.Locale.ROOT))) {
                    db.execSQL("ALTER TABLE " + EntityTable.quote(t.name) + " ADD COLUMN " + EntityTable.quote(p.column) + " " + p.sqlType());
                }
            }
            checkedTables.add(t.name);
        }
        return t;
    }

    /** Closes the database; the next call opens it again. */
    public synchronized void close() {
        helper.close();
    }
}
