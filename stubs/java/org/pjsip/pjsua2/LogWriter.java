/* Stand-in for pjsip's pjsua2 (native SIP stack): the receiver of the log. */
package org.pjsip.pjsua2;

/**
 * Receives the SIP stack's log lines, set through EpConfig's LogConfig.
 */
public abstract class LogWriter {

    public abstract void write(LogEntry entry);
}
