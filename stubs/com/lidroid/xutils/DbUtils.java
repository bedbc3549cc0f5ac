// Stands in for xUtils 2 (com.lidroid.xutils): a small object store over the platform SQLiteDatabase.
// A class maps to the table of its @Table name (else its class name); each instance field of type
// String, int, long, boolean, float or double (boxed too) is a column named by @Column(column) or the
// field name; a field named "id" of int/long is the auto-increment key, left out of inserts.
// Reading a table that does not exist yet gives null.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {
    private final SQLiteDatabase db;

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static DbUtils create(Context context) {
        return new DbUtils(context.openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null));
    }

    public void save(Object entity) throws DbException {
        try {
            createTableIfNotExist(entity.getClass());
            insert(entity);
        } catch (RuntimeException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    /** An empty list creates nothing. */
    public void saveAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        try {
            createTableIfNotExist(entities.get(0).getClass());
            db.beginTransaction();
            try {
                for (Object entity : entities) {
                    insert(entity);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (RuntimeException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        try {
            if (tableIsExist(entityType)) {
                db.delete(quote(table(entityType)), null, null);
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector, null);
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = query(selector, "1");
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector, String limit) throws DbException {
        try {
            if (!tableIsExist(selector.entityType)) {
                return null;
            }
            List<T> list = new ArrayList<T>();
            try (Cursor c = db.query(quote(table(selector.entityType)), null, selector.where,
                    selector.args.toArray(new String[0]), null, null, selector.orderBy, limit)) {
                while (c.moveToNext()) {
                    list.add((T) read(selector.entityType, c));
                }
            }
            return list;
        } catch (RuntimeException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    private boolean tableIsExist(Class<?> entityType) {
        try (Cursor c = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=?",
                new String[] {table(entityType)})) {
            return c.moveToFirst();
        }
    }

    private void createTableIfNotExist(Class<?> entityType) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table(entityType)))
                .append(" (");
        for (Field f : fields(entityType)) {
            sql.append(quote(column(f)));
            if (isId(f)) {
                sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            } else {
                Class<?> t = f.getType();
                sql.append(t == String.class ? " TEXT" : t == float.class || t == Float.class
                        || t == double.class || t == Double.class ? " REAL" : " INTEGER");
            }
            sql.append(", ");
        }
        sql.setLength(sql.length() - 2);
        db.execSQL(sql.append(')').toString());
    }

    private void insert(Object entity) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field f : fields(entity.getClass())) {
            if (isId(f)) {
                continue;
            }
            Object v = f.get(entity);
            Column col = f.getAnnotation(Column.class);
            if (v == null && col != null && col.defaultValue().length() > 0) {
                v = col.defaultValue();
            }
            if (v == null) {
                values.putNull(quote(column(f)));
            } else if (v instanceof Boolean) {
                values.put(quote(column(f)), (Boolean) v ? 1 : 0);
            } else {
                values.put(quote(column(f)), v.toString());
            }
        }
        db.insertOrThrow(quote(table(entity.getClass())), null, values);
    }

    private static Object read(Class<?> entityType, Cursor c) throws ReflectiveOperationException {
        Constructor<?> ctor = entityType.getDeclaredConstructor();
        ctor.setAccessible(true);
        Object entity = ctor.newInstance();
        for (Field f : fields(entityType)) {
            int i = c.getColumnIndex(column(f));
            Column col = f.getAnnotation(Column.class);
            String s = i < 0 || c.isNull(i) ? null : c.getString(i);
            if (s == null && col != null && col.defaultValue().length() > 0) {
                s = col.defaultValue();
            }
            Class<?> t = f.getType();
            if (s == null) {
                if (!t.isPrimitive()) {
                    f.set(entity, null);
                }
            } else if (t == String.class) {
                f.set(entity, s);
            } else if (t == int.class || t == Integer.class) {
                f.set(entity, Integer.valueOf(s));
            } else if (t == long.class || t == Long.class) {
                f.set(entity, Long.valueOf(s));
            } else if (t == boolean.class || t == Boolean.class) {
                f.set(entity, "1".equals(s) || "true".equals(s));
            } else if (t == float.class || t == Float.class) {
                f.set(entity, Float.valueOf(s));
            } else {
                f.set(entity, Double.valueOf(s));
            }
        }
        return entity;
    }

    /**
     * Only String, int, long, boolean, float and double fields (boxed too) are stored here; the
     * xUtils 2 library also stores types such as Date and byte[], while this stub silently skips
     * them.
     */
    private static List<Field> fields(Class<?> entityType) {
        List<Field> list = new ArrayList<Field>();
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Class<?> t = f.getType();
                boolean stored = t == String.class || t.isPrimitive() && t != char.class && t != byte.class
                        && t != short.class || t == Integer.class || t == Long.class || t == Boolean.class
                        || t == Float.class || t == Double.class;
                if (stored && (f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0
                        && !f.isSynthetic()) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }

    private static boolean isId(Field f) {
        Class<?> t = f.getType();
        return "id".equals(f.getName()) && (t == int.class || t == long.class || t == Integer.class
                || t == Long.class);
    }

    private static String table(Class<?> entityType) {
        Table table = entityType.getAnnotation(Table.class);
        return table != null && table.name().length() > 0 ? table.name() : entityType.getName().replace('.', '_');
    }

    private static String column(Field f) {
        Column col = f.getAnnotation(Column.class);
        return col != null && col.column().length() > 0 ? col.column() : f.getName();
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }
}
