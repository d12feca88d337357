package unnamed;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

/** The local Prosody of the tests: started once per JVM by prosody/start.sh, with Smack peers on it. */
public final class LocalServer {
    private static boolean started;

    private LocalServer() {}

    /** Runs prosody/start.sh once: it starts Prosody when it is not running and registers the accounts. */
    public static synchronized void start() throws Exception {
        if (started) return;
        Process p = new ProcessBuilder("bash", "prosody/start.sh").inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("prosody/start.sh failed");
        started = true;
    }

    /** A Smack connection logged in as user@localhost, on the local server without TLS. */
    public static XMPPTCPConnection peer(String user, String password) throws Exception {
        start();
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain("localhost").setHost("localhost").setPort(5222)
                .setSecurityMode(SecurityMode.disabled)
                .setUsernameAndPassword(user, password).setResource("peer").build());
        c.connect().login();
        return c;
    }
}
