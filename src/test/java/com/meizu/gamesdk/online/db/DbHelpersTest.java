/*
 * Checks table creation and row mapping on an in-memory SQLite database, the field and
 * version-code helpers in ReflectUtil, and which active logs LogManager posts. Row gives the
 * mapped class one field of each kind: static, final, renamed by DbColumn, and of mapped and
 * unmapped types.
 */
package com.meizu.gamesdk.online.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.meizu.gamesdk.online.platform.proxy.v2.log.LogManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.GameCenterServiceStub;
import standin.PlatformServerStub;

@RunWith(RobolectricTestRunner.class)
public class DbHelpersTest {
    public static class Row {
        public static int counter;
        /**
         * Static and final fields are skipped when fromCursor maps a row.
         */
        public final int fixed = 1;
        public int _id;
        @DbColumn(name = "title")
        public String name;
        /**
         * fromCursor fills no boolean field, so a Row it maps keeps done false.
         */
        public boolean done;
        public long count;
        public double ratio;
        public static final String TABLE = "Row";
    }

    static class Base {
        /**
         * Private and declared on the superclass, so finding it from Child means walking up the
         * class chain.
         */
        private String secret = "s";
    }

    static class Child extends Base {
    }

    @Test
    public void createTableAndQueryAllMapEachRowByItsColumns() {
        // A null path creates an in-memory database that is gone once closed.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        DbUtil.createTable(db, Row.class);
        assertTrue(DbUtil.queryAll(db, Row.class).isEmpty());
        for (String title : new String[]{"a", "b"}) {
            ContentValues values = new ContentValues();
            values.put("title", title);
            // 5000000000 is above the int maximum of 2147483647, so reading it back intact shows
            // the column and the field keep all 64 bits.
            values.put("count", 5000000000L);
            values.put("ratio", 0.5);
            db.insert("Row", null, values);
        }
        List<Row> rows = DbUtil.queryAll(db, Row.class);
        assertEquals(2, rows.size());
        // _id counts from 1 in insert order, so the second row has 2.
        assertEquals(2, rows.get(1)._id);
        assertEquals("b", rows.get(1).name);
        assertEquals(5000000000L, rows.get(1).count);
        assertEquals(0.5, rows.get(1).ratio, 0);
        db.close();
    }

    @Test
    public void reflectUtilSearchesSuperclassesAndReportsMisses() throws Exception {
        Child child = new Child();
        assertEquals("s", ReflectUtil.getFieldValue(child, "secret"));
        try {
            ReflectUtil.getFieldValue(child, "missing");
            fail();
        } catch (NoSuchFieldException expected) {
        }
        assertTrue(ReflectUtil.clearField(child, "secret"));
        assertNull(ReflectUtil.getFieldValue(child, "secret"));
        assertFalse(ReflectUtil.clearField(child, "missing"));
        try {
            ReflectUtil.clearField(null, "secret");
            fail();
        } catch (IllegalArgumentException expected) {
        }

        Application app = RuntimeEnvironment.getApplication();
        // The version code is 0 before the package is installed, and the installed code after.
        assertEquals(0, ReflectUtil.getAppVersionCode(GameCenterServiceStub.PACKAGE, app));
        GameCenterServiceStub.install(app, 4005000, "4.5.0");
        assertEquals(4005000, ReflectUtil.getAppVersionCode(GameCenterServiceStub.PACKAGE, app));
    }

    @Test
    public void logActiveReportsOnlyInitAndLogout() throws Exception {
        PlatformServerStub.start();
        LogManager logManager = LogManager.getInstance(RuntimeEnvironment.getApplication());
        logManager.logActive("com.example.game", "key", "log-1", 2);
        logManager.logActive("com.example.game", "key", "log-1", 6);
        // Each poll waits up to 10 seconds; a null poll ends the loop, and the test fails.
        for (Map<String, String> log; (log = PlatformServerStub.logs.poll(10, TimeUnit.SECONDS)) != null; ) {
            if ("log-1".equals(log.get("app_id"))) {
                // The first log with this id must come from the type 6 call, so the type 2 call
                // posts nothing before it.
                assertEquals("6", log.get("actvie_type"));
                return;
            }
        }
        fail("no active log");
    }
}
