/*
 * Keeps one shared instance that holds a GameInfo, plus three static helpers that need no instance
 * and share no state. fromCursor fills a new bean by reflection from the cursor's current row.
 * sign hashes an ordered list of pairs with a key, and post sends the same kind of list as a form
 * and returns the body as text.
 */
package com.meizu.gamesdk.update;

import android.database.Cursor;
import android.util.Log;
import android.util.Pair;

import com.meizu.gamesdk.online.db.DbColumn;
import com.meizu.gamesdk.platform.GameInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.List;

/**
 * Maps database rows to beans, and signs and posts forms to the game platform server.
 */
public final class CursorMapper {
    private static CursorMapper instance;
    private GameInfo gameInfo;

    /**
     * Synchronized on the class, so two threads asking at once cannot each make an instance.
     */
    public static synchronized CursorMapper getInstance() {
        if (instance == null) {
            instance = new CursorMapper();
        }
        return instance;
    }

    public final void setGameInfo(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    /**
     * Makes one bean from the cursor's current row, by the columns DbUtil.createTable gives the
     * class: public non-static non-final fields, named by DbColumn or by the field.
     *
     * @return the bean, or null when the class can't be made or filled
     */
    public static <T> T fromCursor(Class<T> clazz, Cursor cursor) {
        try {
            // Needs an accessible no-argument constructor; without one the exception lands in the
            // catch below and the result is null.
            T bean = clazz.newInstance();
            // getFields lists only public fields, inherited ones included, so private fields are
            // never filled.
            for (Field f : clazz.getFields()) {
                int fmd = f.getModifiers();
                // Skips fields such as a static counter or a final constant, which a row must not
                // overwrite.
                if (Modifier.isStatic(fmd) || Modifier.isFinal(fmd)) {
                    continue;
                }
                DbColumn annotation = f.getAnnotation(DbColumn.class);
                int index = cursor.getColumnIndex(annotation != null ? annotation.name() : f.getName());
                // A missing column or an SQL NULL leaves the field at the value the constructor
                // gave it.
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> fc = f.getType();
                // Fields of other types, boolean among them, keep their constructed value. A long
                // column holding 5000000000 keeps its value because getLong reads it, not getInt.
                if (fc == long.class || fc == Long.class) {
                    f.set(bean, cursor.getLong(index));
                } else if (fc == int.class || fc == Integer.class) {
                    f.set(bean, cursor.getInt(index));
                } else if (fc == String.class) {
                    f.set(bean, cursor.getString(index));
                } else if (fc == double.class || fc == Double.class) {
                    f.set(bean, cursor.getDouble(index));
                }
            }
            return bean;
        } catch (Exception e) {
            Log.w("CursorMapper", e);
            return null;
        }
    }

    /**
     * @return the lower-case hex md5 of the pairs as "k1=v1&k2=v2", followed by ":" and the key
     */
    public static String sign(List<Pair<String, String>> params, String key) {
        StringBuilder sb = new StringBuilder();
        for (Pair<String, String> p : params) {
            // The separator goes only between pairs: [(a,1),(b,2)] with key k hashes "a=1&b=2:k".
            // Pairs are taken in list order and are not encoded, so the caller's order is part of
            // the signature.
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(p.first).append('=').append(p.second);
        }
        sb.append(':').append(key);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"))) {
                // Formatter treats a negative byte as unsigned, so -1 becomes "ff" and each byte
                // gives exactly two digits.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Posts the pairs as a url-encoded form.
     *
     * @return the response body, whatever the status
     */
    public static String post(String url, List<Pair<String, String>> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Pair<String, String> p : params) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(p.first, "UTF-8")).append('=').append(URLEncoder.encode(p.second, "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Turning on output makes the request a POST.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // A status of 400 and above is read from the error stream, which may be null; the loop
            // below treats null as an empty body.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read gives -1 at the end of the stream, which ends the loop.
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
