// Stand-in for LiteOrm 1.9 (com.litesuits.orm, not served): a small replacement over android.database.sqlite with only the members this app calls.
package com.litesuits.orm.db.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.Mapping;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;
import com.litesuits.orm.db.enums.Relation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What an entity class looks like as a table, read by reflection: the table name (@Table or the class name
 * with dots as underscores), the primary key (@PrimaryKey; without one SQLite's rowid stands in), one column
 * per stored field of the class and its super classes (static, synthetic and @Ignore fields are skipped;
 * numbers, booleans, chars, strings, byte[] and Date get plain columns, other Serializable values are stored
 * as serialized BLOBs), and the @Mapping fields (entities in their own tables).
 * Column names are the field names; a name that differs from an earlier one only in case (SQLite does not
 * tell them apart) gets the suffix "_2", "_3", ...
 */
public final class EntityTable {
    private static final ConcurrentHashMap<Class<?>, EntityTable> CACHE = new ConcurrentHashMap<>();

    public final Class<?> claxx;
    public final String name;
    public final Property key;
    public final AssignType keyAssign;
    public final List<Property> columns = new ArrayList<>();
    public final List<MapProperty> mappings = new ArrayList<>();

    public static final int BOOLEAN = 1, BYTE = 2, SHORT = 3, INT = 4, LONG = 5, FLOAT = 6, DOUBLE = 7, CHAR = 8,
            STRING = 9, BYTES = 10, DATE = 11, SERIALIZABLE = 12;

    /** A stored field. */
    public static final class Property {
        public final Field field;
        public final String column;
        public final int kind;

        Property(Field field, String column, int kind) {
            this.field = field;
            this.column = column;
            this.kind = kind;
        }

        public String sqlType() {
            switch (kind) {
                case BOOLEAN: case BYTE: case SHORT: case INT: case LONG: case DATE:
                    return "INTEGER";
                case FLOAT: case DOUBLE:
                    return "REAL";
                case CHAR: case STRING:
                    return "TEXT";
                default:
                    return "BLOB";
            }
        }

        public Object get(Object entity) {
            try {
                return field.get(entity);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }

        public void set(Object entity, Object value) {
            try {
                field.set(entity, value);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }

        /** Puts the field's value of entity into values, converted for SQLite. */
        public void put(ContentValues values, Object entity) {
            String column = quote(this.column);
            Object v = get(entity);
            if (v == null) {
                values.putNull(column);
                return;
            }
            switch (kind) {
                case BOOLEAN:
                    values.put(column, ((Boolean) v) ? 1L : 0L);
                    break;
                case BYTE: case SHORT: case INT: case LONG:
                    values.put(column, ((Number) v).longValue());
                    break;
                case FLOAT: case DOUBLE:
                    values.put(column, ((Number) v).doubleValue());
                    break;
                case CHAR: case STRING:
                    values.put(column, v.toString());
                    break;
                case BYTES:
                    values.put(column, (byte[]) v);
                    break;
                case DATE:
                    values.put(column, ((Date) v).getTime());
                    break;
                default:
                    values.put(column, serialize(v));
            }
        }

        /** Sets the field of entity from column index i of the cursor (a NULL leaves a primitive at its default). */
        public void read(Cursor c, int i, Object entity) {
            if (c.isNull(i)) {
                if (!field.getType().isPrimitive()) set(entity, null);
                return;
            }
            switch (kind) {
                case BOOLEAN:
                    set(entity, c.getLong(i) != 0);
                    break;
                case BYTE:
                    set(entity, (byte) c.getLong(i));
                    break;
                case SHORT:
                    set(entity, (short) c.getLong(i));
                    break;
                case INT:
                    set(entity, (int) c.getLong(i));
                    break;
                case LONG:
                    set(entity, c.getLong(i));
                    break;
                case FLOAT:
                    set(entity, (float) c.getDouble(i));
                    break;
                case DOUBLE:
                    set(entity, c.getDouble(i));
                    break;
                case CHAR: {
                    String s = c.getString(i);
                    set(entity, s.isEmpty() ? '\0' : s.charAt(0));
                    break;
                }
                case STRING:
                    set(entity, c.getString(i));
                    break;
                case BYTES:
                    set(entity, c.getBlob(i));
                    break;
                case DATE:
                    set(entity, new Date(c.getLong(i)));
                    break;
                default:
                    set(entity, deserialize(c.getBlob(i), field.getDeclaringClass().getClassLoader()));
            }
        }
    }

    /** A @Mapping field: one entity or a collection of entities of elementType. */
    public static final class MapProperty {
        public final Field field;
        public final Relation relation;
        public final Class<?> elementType;
        public final boolean toMany;

        MapProperty(Field field, Relation relation, Class<?> elementType, boolean toMany) {
            this.field = field;
            this.relation = relation;
            this.elementType = elementType;
            this.toMany = toMany;
        }

        /** OneToOne and OneToMany children belong to the owner and are deleted with it. */
        public boolean owned() {
            return relation == Relation.OneToOne || relation == Relation.OneToMany;
        }

        public Object get(Object entity) {
            try {
                return field.get(entity);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }

        /** Sets the field from the loaded children (the first one for a to-one field). */
        @SuppressWarnings("unchecked")
        public void set(Object entity, List<Object> children) {
            try {
                if (!toMany) {
                    field.set(entity, children.isEmpty() ? null : children.get(0));
                    return;
                }
                Class<?> type = field.getType();
                Collection<Object> coll;
                if (!type.isInterface() && !Modifier.isAbstract(type.getModifiers())) {
                    coll = (Collection<Object>) newInstance(type);
                } else if (Set.class.isAssignableFrom(type)) {
                    coll = new LinkedHashSet<>();
                } else {
                    coll = new ArrayList<>();
                }
                coll.addAll(children);
                field.set(entity, coll);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static EntityTable get(Class<?> claxx) {
        EntityTable t = CACHE.get(claxx);
        if (t == null) {
            t = new EntityTable(claxx);
            CACHE.put(claxx, t);
        }
        return t;
    }

    private EntityTable(Class<?> claxx) {
        this.claxx = claxx;
        Table table = claxx.getAnnotation(Table.class);
        name = table != null ? table.value() : claxx.getName().replace('.', '_').replace('$', '_');
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = claxx; c != null && c != Object.class; c = c.getSuperclass()) chain.add(0, c);
        Property keyProp = null;
        AssignType assign = null;
        Set<String> used = new HashSet<>();
        List<Field> plain = new ArrayList<>();
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || f.isSynthetic() || f.isAnnotationPresent(Ignore.class)) continue;
                f.setAccessible(true);
                Mapping mapping = f.getAnnotation(Mapping.class);
                PrimaryKey pk = f.getAnnotation(PrimaryKey.class);
                if (mapping != null) {
                    mappings.add(mapProperty(f, mapping.value()));
                } else if (pk != null && keyProp == null) {
                    keyProp = new Property(f, f.getName(), kindOf(f.getType()));
                    assign = pk.value();
                    used.add(f.getName().toLowerCase(Locale.ROOT));
                } else {
                    plain.add(f);
                }
            }
        }
        for (Field f : plain) {
            int kind = kindOf(f.getType());
            if (kind == 0) continue; // neither a plain value nor Serializable: not stored
            String column = f.getName();
            int n = 2;
            while (used.contains(column.toLowerCase(Locale.ROOT))) column = f.getName() + "_" + n++;
            used.add(column.toLowerCase(Locale.ROOT));
            columns.add(new Property(f, column, kind));
        }
        key = keyProp;
        keyAssign = assign;
    }

    private static MapProperty mapProperty(Field f, Relation relation) {
        Class<?> type = f.getType();
        if (Collection.class.isAssignableFrom(type)) {
            Type g = f.getGenericType();
            Class<?> element = Object.class;
            if (g instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) g).getActualTypeArguments()[0];
                if (arg instanceof Class) element = (Class<?>) arg;
                else if (arg instanceof ParameterizedType) element = (Class<?>) ((ParameterizedType) arg).getRawType();
            }
            return new MapProperty(f, relation, element, true);
        }
        return new MapProperty(f, relation, type, false);
    }

    static int kindOf(Class<?> t) {
        if (t == boolean.class || t == Boolean.class) return BOOLEAN;
        if (t == byte.class || t == Byte.class) return BYTE;
        if (t == short.class || t == Short.class) return SHORT;
        if (t == int.class || t == Integer.class) return INT;
        if (t == long.class || t == Long.class) return LONG;
        if (t == float.class || t == Float.class) return FLOAT;
        if (t == double.class || t == Double.class) return DOUBLE;
        if (t == char.class || t == Character.class) return CHAR;
        if (t == String.class) return STRING;
        if (t == byte[].class) return BYTES;
        if (Date.class.isAssignableFrom(t)) return DATE;
        if (Serializable.class.isAssignableFrom(t) || t.isArray() || t.isInterface()) return SERIALIZABLE;
        return 0;
    }

    public boolean hasKey() {
        return key != null;
    }

    /** Column that identifies a row: the primary key, or rowid. */
    public String keyColumn() {
        return key != null ? key.column : "rowid";
    }

    /** The CREATE TABLE statement. */
    public String createSql() {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name)).append(" (");
        boolean first = true;
        if (key != null) {
            sb.append(quote(key.column)).append(' ').append(key.sqlType()).append(" PRIMARY KEY");
            if (keyAssign == AssignType.AUTO_INCREMENT && isIntegral(key.kind)) sb.append(" AUTOINCREMENT");
            first = false;
        }
        for (Property p : columns) {
            if (!first) sb.append(", ");
            sb.append(quote(p.column)).append(' ').append(p.sqlType());
            first = false;
        }
        if (columns.isEmpty()) sb.append(first ? "" : ", ").append("lo_empty INTEGER");
        return sb.append(')').toString();
    }

    public static boolean isIntegral(int kind) {
        return kind == BYTE || kind == SHORT || kind == INT || kind == LONG;
    }

    /** True when the key is assigned by SQLite and this entity has none yet (0 or null). */
    public boolean needsGeneratedKey(Object entity) {
        if (key == null || keyAssign != AssignType.AUTO_INCREMENT || !isIntegral(key.kind)) return false;
        Object v = key.get(entity);
        return v == null || ((Number) v).longValue() == 0;
    }

    public void setGeneratedKey(Object entity, long id) {
        switch (key.kind) {
            case BYTE:
                key.set(entity, (byte) id);
                break;
            case SHORT:
                key.set(entity, (short) id);
                break;
            case INT:
                key.set(entity, (int) id);
                break;
            default:
                key.set(entity, id);
        }
    }

    /** The row values of entity (keys are quoted column names); the key only when includeKey. */
    public ContentValues values(Object entity, boolean includeKey) {
        ContentValues cv = new ContentValues();
        if (includeKey && key != null) key.put(cv, entity);
        for (Property p : columns) p.put(cv, entity);
        return cv;
    }

    /** The key of entity as the text kept in the link table (null when it has none). */
    public String keyString(Object entity) {
        if (key == null) return null;
        Object v = key.get(entity);
        if (v == null) return null;
        if (v instanceof Boolean) return ((Boolean) v) ? "1" : "0";
        return String.valueOf(v);
    }

    public Object newEntity() {
        return newInstance(claxx);
    }

    /** Creates an instance with the constructor of fewest parameters, passing zero/null values. */
    static Object newInstance(Class<?> claxx) {
        try {
            Constructor<?> best = null;
            for (Constructor<?> c : claxx.getDeclaredConstructors()) {
                if (best == null || c.getParameterTypes().length < best.getParameterTypes().length) best = c;
            }
            if (best == null) throw new IllegalStateException("no constructor: " + claxx);
            best.setAccessible(true);
            Class<?>[] types = best.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) args[i] = defaultValue(types[i]);
            return best.newInstance(args);
        } catch (Exception e) {
            throw new RuntimeException("cannot create " + claxx.getName(), e);
        }
    }

    private static Object defaultValue(Class<?> t) {
        if (!t.isPrimitive()) return null;
        if (t == boolean.class) return false;
        if (t == char.class) return '\0';
        if (t == byte.class) return (byte) 0;
        if (t == short.class) return (short) 0;
        if (t == int.class) return 0;
        if (t == long.class) return 0L;
        if (t == float.class) return 0f;
        return 0d;
    }

    static byte[] serialize(Object v) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(v);
            oos.close();
            return bos.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException("cannot serialize " + v.getClass().getName(), e);
        }
    }

    static Object deserialize(byte[] bytes, final ClassLoader loader) {
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
                @Override
                protected Class<?> resolveClass(java.io.ObjectStreamClass desc) throws java.io.IOException, ClassNotFoundException {
                    try {
                        return Class.forName(desc.getName(), false, loader);
                    } catch (ClassNotFoundException e) {
                        return super.resolveClass(desc);
                    }
                }
            };
            return ois.readObject();
        } catch (Exception e) {
            throw new RuntimeException("cannot deserialize a stored value", e);
        }
    }

    public static String quote(String identifier) {
        return '"' + identifier.replace("\"", "\"\"") + '"';
    }
}
