package annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A marker field annotation for options conveyed as an enumerated integer
 * expression; value is optional
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface IntOption
{
  // The default of 0 lets the integer be omitted where the annotation is used.
  public int value() default 0;
}
