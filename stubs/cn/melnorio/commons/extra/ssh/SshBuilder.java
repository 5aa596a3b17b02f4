// Stand-in for the maker's commons library (see README).
package cn.melnorio.commons.extra.ssh;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens password SSH sessions over JSch and keeps them until shutdown.
 */
public class SshBuilder {

    private static final SshBuilder instance = new SshBuilder();

    private final List<Session> sessions = new ArrayList<>();

    public static SshBuilder getInstance() {
        return instance;
    }

    public synchronized SshSession session(String host, int port, String username, String password) throws JSchException {
        Session session = new JSch().getSession(username, host, port);
        session.setPassword(password);
        // There is no known_hosts to check the server's key against.
        session.setConfig("StrictHostKeyChecking", "no");
        session.connect();
        sessions.add(session);
        return new SshSession(session);
    }

    /**
     * Disconnects every session, which closes their forwarded ports, and forgets them.
     */
    public synchronized void shutdown() {
        sessions.forEach(Session::disconnect);
        sessions.clear();
    }
}
