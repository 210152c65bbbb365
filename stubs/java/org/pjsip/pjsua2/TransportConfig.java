/* Stand-in for pjsip's pjsua2 (native SIP stack): transport settings. */
package org.pjsip.pjsua2;

/**
 * The local port of a transport; zero picks any.
 */
public class TransportConfig {

    long port;

    public void setPort(long port) {
        this.port = port;
    }

    public void delete() {
    }
}
