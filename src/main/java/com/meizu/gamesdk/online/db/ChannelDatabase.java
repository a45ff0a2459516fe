/*
 * Reads the channel recorded for a package from a small SQLite file named channel.dat.
 * ChannelDatabase is a lazily built singleton holding a ChannelDbHelper on the application
 * context, and the helper's table comes from GameChannelBean through DbUtil. The helper sits on a
 * DatabaseContext, which puts the file in an external cache folder when external storage is
 * mounted and in the default database folder otherwise. Before each open the helper checks that
 * the file still exists and, if not, clears its cached database field by reflection.
 */
package com.meizu.gamesdk.online.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.util.List;

public final class ChannelDatabase {
    /**
     * Built by the first getInstance call; the context passed to later calls is not used.
     */
    private static ChannelDatabase instance = null;
    private ChannelDbHelper helper;
    /**
     * Static so the nested ChannelDbHelper can read it in checkAndResetDb.
     */
    private static String dbName;

    private ChannelDatabase(Context context) {
        dbName = "channel.dat";
        helper = new ChannelDbHelper(context.getApplicationContext(), dbName);
    }

    public static ChannelDatabase getInstance(Context ctx) {
        if (instance == null) {
            instance = new ChannelDatabase(ctx);
        }
        return instance;
    }

    public final String getChannel(String pkgName) {
        // Only the first row is checked: an empty table, or a first row for another package, gives
        // the empty string. For example, rows (a, x), (b, y) with pkgName b return "".
        String channel = "";
        SQLiteDatabase db =
                helper.getReadableDatabase();
        List<GameChannelBean> list
                = DbUtil.queryAll(db, GameChannelBean.class);
        if (list.size() > 0) {
            GameChannelBean bean = list.get(0);
            if (bean.pkg_name.equals(pkgName)) {
                channel = bean.channel;
            }
        }
        return channel;
    }

    static final class ChannelDbHelper extends SQLiteOpenHelper {
        private DatabaseContext dbContext = null;

        /**
         * Both getters are synchronized and run the file check before the superclass hands out a
         * database.
         */
        @Override
        public synchronized SQLiteDatabase getReadableDatabase() {
            checkAndResetDb();
            return super.getReadableDatabase();
        }

        @Override
        public synchronized SQLiteDatabase getWritableDatabase() {
            checkAndResetDb();
            return super.getWritableDatabase();
        }

        public ChannelDbHelper(Context context, String name) {
            super(new DatabaseContext(context), name, null, 1);
            try {
                // Reads back the context held in a field named mContext anywhere in the class
                // chain; if that fails, dbContext stays null and checkAndResetDb never acts.
                dbContext = (DatabaseContext) ReflectUtil.getFieldValue(this, "mContext");
            } catch (Exception e) {
                Log.w("AccountInfoDbHelper", e);
            }
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            DbUtil.createTable(db, GameChannelBean.class);
        }

        /**
         * 如果db文件不存在则重置mDatabase字段
         */
        private void checkAndResetDb() {
            // Acts only when the file is missing at the path DatabaseContext reports; a failed
            // clear is logged and ignored.
            if (dbContext != null && !dbContext.getDatabasePath(dbName).exists()) {
                try {
                    ReflectUtil.clearField(this, "mDatabase");
                } catch (Exception e) {
                    Log.w("checkAndResetDb", e);
                }

            }
        }

        /**
         * Empty because the version passed to the superclass is fixed at 1.
         */
        @Override
        public final void onUpgrade(
                SQLiteDatabase db,
                int oldVersion,
                int newVersion
        ) {

        }
    }

    static final class DatabaseContext extends ContextWrapper {
        public DatabaseContext(Context context) {
            super(context);
        }

        @Override
        public final SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
            // When storage is mounted, the call is routed to the four-argument form with no error
            // handler so the cache-folder logic applies.
            if (ReflectUtil.isSdCardMounted()) {
                return openOrCreateDatabase(name, mode, factory, null);
            } else {
                return super.openOrCreateDatabase(name, mode, factory);
            }
        }

        @Override
        public final SQLiteDatabase openOrCreateDatabase(
                String name,
                int mode,
                SQLiteDatabase.CursorFactory factory,
                DatabaseErrorHandler errorHandler
        ) {
            SQLiteDatabase result;
            if (!ReflectUtil.isSdCardMounted()) {
                result = super.openOrCreateDatabase(name, mode, factory, errorHandler);
            } else {
                File cacheDir = new File(ReflectUtil.cacheDir);
                if (!cacheDir.exists()) {
                    // The folder is created on demand; the file itself is created through
                    // CREATE_IF_NECESSARY.
                    cacheDir.mkdirs();
                }
                File dbFile = new File(ReflectUtil.cacheDir, name);
                try {
                    int flag = SQLiteDatabase.CREATE_IF_NECESSARY;
                    result = SQLiteDatabase.openDatabase(dbFile.getPath(), factory, flag, errorHandler);
                } catch (SQLiteCantOpenDatabaseException e) {
                    // If the cache file cannot be opened, the database is opened in the default
                    // location instead.
                    Log.w("openOrCreateDb", e);
                    // try again
                    result = super.openOrCreateDatabase(name, mode, factory);
                }
            }
            return result;
        }

        @Override
        public final File getDatabasePath(String name) {
            // The same place openOrCreateDatabase uses: the default one without external storage,
            // else the external cache path. Its folder is made here, as newer SQLiteOpenHelpers
            // open this path directly, not through openOrCreateDatabase.
            if (!ReflectUtil.isSdCardMounted()) {
                return super.getDatabasePath(name);
            }
            new File(ReflectUtil.cacheDir).mkdirs();
            return new File(ReflectUtil.cacheDir, name);
        }
    }

}
