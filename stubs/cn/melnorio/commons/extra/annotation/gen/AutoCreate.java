// Stand-in for the maker's commons library (see README).
package cn.melnorio.commons.extra.annotation.gen;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Which files to write, and whether existing ones are replaced.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface AutoCreate {

    boolean enabled() default false;

    boolean overrides() default false;

    boolean autoMapperXML() default true;

    boolean autoMapper() default true;

    boolean autoEntity() default true;

    boolean autoDTO() default true;

    boolean autoService() default true;

    boolean autoController() default true;
}
