/* Stand-in for pjsip's pjsua2 (native SIP stack): the status of a call's media. */
package org.pjsip.pjsua2;

/**
 * Whether a call's media flows, or is held by this side or the other.
 */
public enum pjsua_call_media_status {
    PJSUA_CALL_MEDIA_NONE,
    PJSUA_CALL_MEDIA_ACTIVE,
    PJSUA_CALL_MEDIA_LOCAL_HOLD,
    PJSUA_CALL_MEDIA_REMOTE_HOLD
}
