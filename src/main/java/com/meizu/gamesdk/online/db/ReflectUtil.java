/*
 * Static helpers for the database code: an external storage check, reading or nulling a field by
 * name regardless of access, looking up an installed app's version code, and the external cache
 * folder used for database files. Field lookups start at the object's runtime class and climb
 * through its superclasses until one declares the name.
 */
package com.meizu.gamesdk.online.db;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;

public final class ReflectUtil {
    public static boolean isSdCardMounted() {
        // Only the fully mounted state counts; read-only or absent storage returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 设置Object里面的field为null
     */
    private static boolean clearDeclaredField(Object host, Class<?> clazz, String fieldName) {
        // Null arguments throw. Any reflection failure, such as an absent field or a primitive
        // field that cannot take null, returns false.
        boolean ret = true;
        if (host == null || clazz == null || fieldName == null) {
            throw new IllegalArgumentException("parameter can not be null!");
        }

        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(host, null);
        } catch (Exception e) {
            Log.w("setField", e);
            ret = false;
        }
        return ret;
    }

    /**
     * 设置Object里面的field为null, 会查找父类的field
     */
    public static boolean clearField(Object hostObject, String fieldName) {
        if (hostObject == null || fieldName == null) {
            throw new IllegalArgumentException("parameter can not be null!");
        }
        Class<?> clazz = hostObject.getClass();
        // Only the first class in the chain that declares the name is changed; a field with the
        // same name higher up is left alone.
        return clearFieldInHierarchy(hostObject, clazz, fieldName);
    }

    private static boolean clearFieldInHierarchy(Object hostObject,
                                                 Class<?> clazz, String fieldName) {

        while (clazz != null) {
            if (clearDeclaredField(hostObject, clazz, fieldName)) {
                return true;
            }

            try {
                // getSuperclass returns null after Object, which ends the search with false.
                clazz = clazz.getSuperclass();
            } catch (Exception e) {
                clazz = null;
            }
        }

        return false;
    }

    /**
     * 获取Object里面的field的值
     */
    private static Object getDeclaredFieldValue(Object host, Class<?> clazz, String fieldName)
            throws NoSuchFieldException {
        if (host == null || clazz == null || fieldName == null) {
            throw new IllegalArgumentException("parameter can not be null!");
        }

        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(host);
        } catch (Exception e) {
            // Every failure, access errors included, surfaces as NoSuchFieldException so the
            // hierarchy walk moves on to the superclass.
            throw new NoSuchFieldException(fieldName);
        }
    }

    /**
     * 获取Object里面的field的值 会查找父类的field
     */
    public static Object getFieldValue(Object host, String fieldName)
            throws NoSuchFieldException {
        if (host == null || fieldName == null) {
            throw new IllegalArgumentException("parameter can not be null!");
        }
        Class<?> clazz = host.getClass();
        return getFieldValueInHierarchy(host, clazz, fieldName);
    }

    private static Object getFieldValueInHierarchy(Object host, Class<?> clazz, String fieldName)
            throws NoSuchFieldException {
        while (clazz != null) {
            try {
                return getDeclaredFieldValue(host, clazz, fieldName);
            } catch (NoSuchFieldException e) {
                // 当前类没有该字段, 继续查找父类
            }

            try {
                clazz = clazz.getSuperclass();
            } catch (Exception e) {
                clazz = null;
            }
        }
        // Reached only after every class up to Object lacked a readable field with this name.
        throw new NoSuchFieldException(fieldName);
    }

    /**
     * 获取已安装的应用的版本号
     *
     * @param pkg     应用包名
     * @param context application context
     * @return 版本号
     */
    public static int getAppVersionCode(String pkg, Context context) {
        // Returns 0 when the package lookup fails, for example when the package is not installed.
        int versionCode = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(pkg, 0);
            versionCode = pinfo.versionCode;
        } catch (Exception e) {
            Log.w("getAppVersionCode", e);
        }
        return versionCode;
    }

    /**
     * Computed once at class load from the external storage root.
     */
    private static String gameSdkDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separatorChar + "meizu"
            + File.separatorChar + "game_sdk";
    /**
     * The folder DatabaseContext uses for database files while external storage is mounted.
     */
    public static final String cacheDir = gameSdkDir + File.separatorChar + "/.cache";

}
