/* Stand-in for pjsip's pjsua2 (native SIP stack): a media port. */
package org.pjsip.pjsua2;

/**
 * A media port of the conference bridge.
 */
public class Media {

    Media() {
    }
}
