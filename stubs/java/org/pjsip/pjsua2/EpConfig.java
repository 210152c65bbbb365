/* Stand-in for pjsip's pjsua2 (native SIP stack): endpoint settings. */
package org.pjsip.pjsua2;

/**
 * Settings handed to Endpoint.libInit.
 */
public class EpConfig {

    private final LogConfig logConfig = new LogConfig();

    public LogConfig getLogConfig() {
        return logConfig;
    }

    public void delete() {
    }
}
