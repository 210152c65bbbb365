/* Stand-in for pjsip's pjsua2 (native SIP stack): the media streams of a call. */
package org.pjsip.pjsua2;

import java.util.ArrayList;

/**
 * The media streams of a call, by index.
 */
public class CallMediaInfoVector extends ArrayList<CallMediaInfo> {
}
