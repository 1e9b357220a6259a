/*
 * Reaches straight into a BackendServer's in-memory forum to grant VIP and to read reply, post and
 * report counts. Each method locks the forum object, which the server's request handlers also lock
 * while they read or change it.
 */
package server;

/** Test-only reach into the backend stand-in: what no request can do, such as granting VIP. */
public class TestAccess {

    public static void grantVip(BackendServer server, String username) {
        synchronized (server.forum()) {
            server.forum().byName(username).vip = true;
        }
    }

    public static int replies(BackendServer server, String postId) {
        synchronized (server.forum()) {
            return server.forum().post(postId).replies.size();
        }
    }

    public static boolean postExists(BackendServer server, String postId) {
        synchronized (server.forum()) {
            return server.forum().post(postId) != null;
        }
    }

    public static int reports(BackendServer server) {
        synchronized (server.forum()) {
            return server.forum().reports.size();
        }
    }
}
