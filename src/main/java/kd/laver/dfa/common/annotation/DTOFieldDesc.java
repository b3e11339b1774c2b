/*
 * Marks a DTO field at runtime with a text description, read through desc(), which defaults to
 * empty.
 */
package kd.laver.dfa.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DTOFieldDesc {

    /**
     * DTO内参数字段描述
     */
    String desc() default "";
}
