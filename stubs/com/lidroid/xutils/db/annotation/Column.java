// Stands in for xUtils 2 (com.lidroid.xutils): column name and default value of a stored field.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    /** Empty: the field name. */
    String column() default "";

    /** Empty: none. Otherwise stored in place of null and read in place of NULL. */
    String defaultValue() default "";
}
