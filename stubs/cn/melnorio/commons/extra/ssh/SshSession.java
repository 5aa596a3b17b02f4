// Stand-in for the maker's commons library (see README).
package cn.melnorio.commons.extra.ssh;

import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

public class SshSession {

    private final Session session;

    SshSession(Session session) {
        this.session = session;
    }

    /**
     * Forwards localPort on the loopback through the session to remoteHost:remotePort.
     */
    public void openPort(int localPort, String remoteHost, int remotePort) throws JSchException {
        session.setPortForwardingL(localPort, remoteHost, remotePort);
    }
}
