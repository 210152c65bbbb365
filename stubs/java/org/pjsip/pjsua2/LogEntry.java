/* Stand-in for pjsip's pjsua2 (native SIP stack): one log line. */
package org.pjsip.pjsua2;

/**
 * One line of the SIP stack's log; level 0 is fatal, 5 the most detailed.
 */
public class LogEntry {

    private final int level;
    private final String msg;

    LogEntry(int level, String msg) {
        this.level = level;
        this.msg = msg;
    }

    public int getLevel() {
        return level;
    }

    public String getMsg() {
        return msg;
    }
}
