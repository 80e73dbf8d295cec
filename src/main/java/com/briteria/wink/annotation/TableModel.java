package com.briteria.wink.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Put on a store schema: the table it keeps, the model class stored there, a display name and the
 * schema version (a higher one runs the schema's upgrade).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TableModel {
    /**
     * The key of this schema's row in the models table.
     */
    String table();

    Class<?> model();

    String name();

    /**
     * Defaults to 1; raise it to run onUpgrade from the stored version.
     */
    int version() default 1;
}
