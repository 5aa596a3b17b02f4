// Stand-in for the maker's commons library (see README).
package cn.melnorio.commons.extra.annotation.gen;

import cn.melnorio.commons.extra.codegen.model.OrmEnum;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Where the JDBC settings come from: the property keys to read, from a file under
 * src/main/resources and from inline "key=value;..." pairs.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface AutoConfig {

    boolean enabled() default false;

    String configPropertiesLocation() default "application.properties";

    String configProperties() default "";

    String jdbcUrlField() default "spring.datasource.url";

    String jdbcUsernameField() default "spring.datasource.username";

    String jdbcPasswordField() default "spring.datasource.password";

    OrmEnum orm() default OrmEnum.MYBATIS;
}
