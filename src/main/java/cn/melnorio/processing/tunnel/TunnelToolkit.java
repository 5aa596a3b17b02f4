package cn.melnorio.processing.tunnel;

import cn.melnorio.commons.extra.ssh.SshBuilder;
import cn.melnorio.commons.extra.ssh.SshSession;

import com.jcraft.jsch.JSchException;

public class TunnelToolkit {

    /**
     * Built at class load; the private constructor keeps this the only instance.
     */
    public static final TunnelToolkit instance = new TunnelToolkit();

    private final SshBuilder sshBuilder;

    private TunnelToolkit() {
        sshBuilder = SshBuilder.getInstance();
    }

    public SshBuilder getSshBuilder() {
        return sshBuilder;
    }

    /**
     * Opens an SSH session; returns null if the connection fails.
     */
    public SshSession session(String host, Integer port, String username, String password) {
        try {
            return sshBuilder.session(host, port, username, password);
        } catch (JSchException e) {
            // The exception and its cause are discarded, so callers must null-check the result.
            return null;
        }
    }
}
