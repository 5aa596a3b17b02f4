/*
 * Gives code one shared entry point for opening SSH sessions through SshBuilder, turning a
 * JSchException into a logged error and a null session so callers never handle the checked
 * exception.
 */
package cn.melnorio.processing.tunnel;

import cn.melnorio.commons.extra.ssh.SshBuilder;
import cn.melnorio.commons.extra.ssh.SshSession;

import com.jcraft.jsch.JSchException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TunnelToolkit {

    private static final Logger log = LoggerFactory.getLogger(TunnelToolkit.class);

    /**
     * Created once when the class loads; the private constructor keeps this the only instance.
     */
    public static final TunnelToolkit instance = new TunnelToolkit();

    private final SshBuilder sshBuilder;

    private TunnelToolkit() {
        // Taken from SshBuilder.getInstance, so getSshBuilder hands out that same builder to every
        // caller.
        sshBuilder = SshBuilder.getInstance();
    }

    public SshBuilder getSshBuilder() {
        return sshBuilder;
    }

    /**
     * Opens an SSH session; logs why and returns null if the connection fails.
     */
    public SshSession session(String host, Integer port, String username, String password) {
        try {
            return sshBuilder.session(host, port, username, password);
        } catch (JSchException e) {
            // Callers must null-check the result.
            log.error("ssh session fail", e);
            return null;
        }
    }
}
