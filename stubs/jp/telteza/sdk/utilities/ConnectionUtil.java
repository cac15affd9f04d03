// Stand-in for the Bead ad SDK (jp.telteza.sdk.utilities); no ad service is reached.
package jp.telteza.sdk.utilities;

/** Holds the user agent that the SDK's requests would send. */
public class ConnectionUtil {
    private static String userAgent;

    public static void setUserAgent(String ua) {
        userAgent = ua;
    }
}
