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
     * Hidden columns are written only when asked for.
     */
    boolean hidden() default false;

    /**
     * False for the columns that a row must fill.
     */
    boolean optional() default true;
}
