// Stand-in for the maker's commons library (see README).
package cn.melnorio.commons.extra.annotation.ssh;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The SSH session a group's tables are read through, and the ports it forwards.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface SshTunnel {

    boolean enabled() default false;

    String host() default "";

    int port() default 22;

    String username() default "";

    String password() default "";

    SshTunnelPort[] tunnelPorts() default {};
}
