package annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A marker field annotation for options conveyed as a naming expression */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface StringOption {
  // The empty default lets the name be omitted where the annotation is used.
  public String value() default "";
}
