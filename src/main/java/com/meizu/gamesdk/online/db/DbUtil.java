/*
 * Maps plain classes to SQLite tables by reflection. The table is named after the class's simple
 * name, and its columns come from the public instance fields. createTable writes and runs the
 * CREATE TABLE statement, and queryAll reads every row back into objects through CursorMapper.
 */
package com.meizu.gamesdk.online.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.meizu.gamesdk.update.CursorMapper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

public class DbUtil {
    private static String TAG = DbUtil.class.getSimpleName();

    public static void createTable(SQLiteDatabase db, Class<?> clazz) {
        Log.d(TAG, "createTab");
        // getFields lists public fields, including inherited ones.
        Field[] fs = clazz.getFields();
        if (fs != null) {
            StringBuilder createSql = new StringBuilder();
            createSql.append("CREATE TABLE IF NOT EXISTS ")
                    .append(clazz.getSimpleName()).append('(');
            Field f;
            for (int i = 0; i < fs.length; ++i) {
                f = fs[i];
                int fmd = f.getModifiers();
                // Static and final fields never become columns.
                if (Modifier.isStatic(fmd) || Modifier.isFinal(fmd)) {
                    continue;
                }
                Class<?> fc = f.getType();
                String name = f.getName();
                DbColumn annotation = f.getAnnotation(DbColumn.class);
                if (annotation != null) {
                    name = annotation.name();
                }

                int start = createSql.length();
                // long becomes LONG, int INTEGER, String TEXT and double DOUBLE, boxed types
                // alike. An int column named _id, after any DbColumn rename, becomes an
                // autoincrementing primary key, and any other type adds no column.
                if ((fc == long.class)
                        || (fc == Long.class)) {
                    createSql.append(name + " LONG");
                } else if ((fc == int.class)
                        || (fc == Integer.class)) {
                    createSql.append(name.equals("_id") ? "_id INTEGER PRIMARY KEY AUTOINCREMENT" : (name + " INTEGER"));
                } else if (fc == String.class) {
                    createSql.append(name + " TEXT");
                } else if (fc == double.class || fc == Double.class) {
                    createSql.append(name + " DOUBLE");
                }
                // A comma goes before each mapped column but the first, so skipped fields leave none.
                if (createSql.length() > start && createSql.charAt(start - 1) != '(') {
                    createSql.insert(start, ',');
                }
            }
            // Example: a class X with public int _id, Object o and String s gives CREATE TABLE IF
            // NOT EXISTS X(_id INTEGER PRIMARY KEY AUTOINCREMENT,s TEXT).
            String sql = createSql.append(')').toString();
            Log.d(TAG, "createTable=" + sql);
            db.execSQL(sql);
        } else {
            Log.d(TAG, "createTable " + clazz.getSimpleName() + "failure!");
        }
    }

    /**
     * 查询所有记录
     *
     * @param db database
     */
    public static <T> ArrayList<T> queryAll(SQLiteDatabase db, Class<T> t) {
        ArrayList<T> results = new ArrayList<>();
        Cursor c = db.query(t.getSimpleName(), null, null, null, null, null, null);
        if (c != null) {
            // An empty result closes the cursor and returns an empty list.
            if (!c.moveToFirst()) {
                c.close();
            } else {
                T ret;
                do {
                    // Rows the mapper turns into null are left out of the list.
                    ret = CursorMapper.fromCursor(t, c);
                    if (ret != null) {
                        results.add(ret);
                    }
                } while (c.moveToNext());
                c.close();
            }
        }
        return results;
    }
}
