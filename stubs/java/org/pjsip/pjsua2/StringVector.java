/* Stand-in for pjsip's pjsua2 (native SIP stack): a list of strings. */
package org.pjsip.pjsua2;

import java.util.ArrayList;

/**
 * A list of strings, such as proxy addresses.
 */
public class StringVector extends ArrayList<String> {
}
