package beldetia.standardizer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Place this annotation before a field of a class to define it as persistent.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.FIELD})
public @interface Persistent {

    /**
     * Gets the name of the xml tag, that corresponds to the given field.
     */
    String alias() default "";

    /**
     * Gets the format of this member.
     */
    String format() default "";

}
