// Stand-in for the maker's commons library (see README).
package cn.melnorio.commons.extra.annotation.gen;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * One table to generate code for.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface AutoMapper {

    String table() default "";

    String rootPackage() default "";

    String mapperXmlPath() default "";

    String module() default "";

    String tablePrefix() default "";

    String modelPrefix() default "";

    AutoConfig config() default @AutoConfig;

    AutoCreate create() default @AutoCreate;
}
