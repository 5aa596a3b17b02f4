// Stand-in for the maker's commons library (see README).
package cn.melnorio.commons.extra.annotation.gen;

import cn.melnorio.commons.extra.annotation.ssh.SshTunnel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A group of tables to generate code for, with the settings its members share.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface GroupAutoMapper {

    boolean enabled() default true;

    AutoConfig config() default @AutoConfig;

    AutoCreate create() default @AutoCreate;

    String rootPackage() default "";

    String module() default "";

    String tablePrefix() default "";

    String mapperXmlPath() default "";

    // tunnelPorts is spelled out: javac 17 cannot read this default from the class file otherwise.
    SshTunnel sshTunnel() default @SshTunnel(tunnelPorts = {});

    AutoMapper[] value() default {};
}
