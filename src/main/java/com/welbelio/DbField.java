/*
 * Runtime-visible annotation for fields that records a name and an integer type code, which
 * reflection can read from each annotated field.
 */
package com.welbelio;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DbField {
    /**
     * 字段的名称
     */
    String fieldName();

    /**
     * 字段的类型
     */
    int fieldType();
}
