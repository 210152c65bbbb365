/* Stand-in for pjsip's pjsua2 (native SIP stack): a list of credentials. */
package org.pjsip.pjsua2;

import java.util.ArrayList;

/**
 * The credentials of an account.
 */
public class AuthCredInfoVector extends ArrayList<AuthCredInfo> {
}
