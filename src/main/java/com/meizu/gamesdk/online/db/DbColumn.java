/*
 * Marks a field with the column name DbUtil.createTable uses in place of the field's own name,
 * read at runtime.
 */
package com.meizu.gamesdk.online.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * DbColumn for db
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface DbColumn {
    String name();
}
