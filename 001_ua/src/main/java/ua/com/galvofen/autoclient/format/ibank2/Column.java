package ua.com.galvofen.autoclient.format.ibank2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.METHOD)
public @interface Column {
    /**
     * An empty name means the column name is derived from the getter name.
     */
    String name() default "";
    int order();
    /**
     * Columns default to hidden.
     */
    boolean hidden() default true;

    /**
     * False for the columns that a row must fill.
     */
    boolean optional() default true;
}
