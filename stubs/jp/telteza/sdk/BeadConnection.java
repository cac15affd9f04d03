// Stand-in for the Bead ad SDK (jp.telteza.sdk); no ad service is reached.
package jp.telteza.sdk;

/** The SDK's connection to its ad server; the project only declares a field of this type. */
public class BeadConnection {
}
