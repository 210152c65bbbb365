/* Stand-in for pjsip's pjsua2 (native SIP stack): account credentials. The in-process switch accepts any. */
package org.pjsip.pjsua2;

/**
 * A user name and password for a realm.
 */
public class AuthCredInfo {

    final String scheme;
    final String realm;
    final String username;
    final int dataType;
    final String data;

    public AuthCredInfo(String scheme, String realm, String username, int dataType, String data) {
        this.scheme = scheme;
        this.realm = realm;
        this.username = username;
        this.dataType = dataType;
        this.data = data;
    }

    public void delete() {
    }
}
