/* Stand-in for pjsip's pjsua2 (native SIP stack): a list of SIP headers. */
package org.pjsip.pjsua2;

import java.util.ArrayList;

/**
 * Headers sent with a request.
 */
public class SipHeaderVector extends ArrayList<SipHeader> {
}
