// Stand-in for the maker's commons library (see README).
package cn.melnorio.commons.extra.annotation.ssh;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A local port forwarded to remoteHost:remotePort.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface SshTunnelPort {

    int localPort();

    String remoteHost();

    int remotePort();
}
