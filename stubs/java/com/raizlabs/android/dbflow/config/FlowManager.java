// Stand-in for DBFlow's FlowManager (com.raizlabs.android.dbflow, not served from a reachable
// repository). No annotation processor: a @Table class is mapped by reflection. Its @Column and
// @PrimaryKey fields become columns of a table named after the class, in the SQLite file named by
// the @Database class that @Table points at. Numbers and strings are stored as such, any other
// field type (a nested model) as Gson JSON text. Values always go through ContentValues or
// selection arguments.
package com.raizlabs.android.dbflow.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.Database;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FlowManager {

    private static Context context;
    private static final Map<Class<?>, SQLiteOpenHelper> helpers = new HashMap<Class<?>, SQLiteOpenHelper>();
    private static final Set<Class<?>> created = new HashSet<Class<?>>();
    private static final Gson gson = new Gson();

    public static void init(Context context) {
        FlowManager.context = context.getApplicationContext();
        // databases opened for an earlier application belong to its context
        helpers.clear();
        created.clear();
    }

    public static void save(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(model.getClass())) {
                Object v = f.get(model);
                if (v == null) {
                    values.putNull(f.getName());
                } else if (v instanceof Boolean) {
                    values.put(f.getName(), (Boolean) v ? 1 : 0);
                } else if (v instanceof Number || v instanceof String) {
                    values.put(f.getName(), v.toString());
                } else {
                    values.put(f.getName(), gson.toJson(v));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        db(model.getClass()).insertWithOnConflict(model.getClass().getSimpleName(), null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void delete(Object model) {
        List<String> where = new ArrayList<String>();
        List<String> args = new ArrayList<String>();
        try {
            for (Field f : columns(model.getClass())) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    where.add(f.getName() + "=?");
                    args.add(String.valueOf(f.get(model)));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        db(model.getClass()).delete(model.getClass().getSimpleName(), TextUtils.join(" AND ", where),
                args.toArray(new String[args.size()]));
    }

    public static <T> T querySingle(Class<T> table) {
        Cursor c = db(table).query(table.getSimpleName(), null, null, null, null, null, null, "1");
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            T model = table.getDeclaredConstructor().newInstance();
            for (Field f : columns(table)) {
                int i = c.getColumnIndex(f.getName());
                if (i < 0 || c.isNull(i)) {
                    continue;
                }
                Class<?> t = f.getType();
                if (t == int.class || t == Integer.class) f.set(model, c.getInt(i));
                else if (t == long.class || t == Long.class) f.set(model, c.getLong(i));
                else if (t == boolean.class || t == Boolean.class) f.set(model, c.getInt(i) != 0);
                else if (t == float.class || t == Float.class) f.set(model, c.getFloat(i));
                else if (t == double.class || t == Double.class) f.set(model, c.getDouble(i));
                else if (t == String.class) f.set(model, c.getString(i));
                else f.set(model, gson.fromJson(c.getString(i), f.getGenericType()));
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            c.close();
        }
    }

    private static List<Field> columns(Class<?> table) {
        List<Field> list = new ArrayList<Field>();
        for (Field f : table.getDeclaredFields()) {
            if (f.isAnnotationPresent(Column.class) || f.isAnnotationPresent(PrimaryKey.class)) {
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    /**
     * The database of the table's @Database class, with the table created on first use.
     */
    private static synchronized SQLiteDatabase db(Class<?> table) {
        Class<?> dbClass = table.getAnnotation(Table.class).database();
        SQLiteOpenHelper helper = helpers.get(dbClass);
        if (helper == null) {
            Database d = dbClass.getAnnotation(Database.class);
            // Both callbacks do nothing in this stub. Each table is created on its first use,
            // further down, and a new version number alters no table. DBFlow's helper creates all
            // of the database's tables on create and runs its migrations when the version changes.
            helper = new SQLiteOpenHelper(context, d.name() + ".db", null, d.version()) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            helpers.put(dbClass, helper);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (created.add(table)) {
            List<String> cols = new ArrayList<String>();
            List<String> keys = new ArrayList<String>();
            for (Field f : columns(table)) {
                Class<?> t = f.getType();
                String type = t == float.class || t == double.class || t == Float.class || t == Double.class ? "REAL"
                        : t.isPrimitive() || Number.class.isAssignableFrom(t) || t == Boolean.class ? "INTEGER" : "TEXT";
                cols.add(f.getName() + " " + type);
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    keys.add(f.getName());
                }
            }
            if (!keys.isEmpty()) {
                cols.add("PRIMARY KEY(" + TextUtils.join(",", keys) + ")");
            }
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table.getSimpleName() + "(" + TextUtils.join(", ", cols) + ")");
        }
        return db;
    }
}
