/*
 * Runtime-visible field annotation giving a column name and index, so reflection can map entity
 * fields to table columns.
 */
package com.amap.location.support.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    /**
     * 数据库字段名称
     *
     * @return 字段名
     */
    String name();

    /**
     * 数据库字段索引值
     *
     * @return 实体属性字段索引值
     */
    int index();
}
