/* Stand-in for pjsip's pjsua2 (native SIP stack): media types. */
package org.pjsip.pjsua2;

/**
 * The type of a call's media; calls here carry audio only.
 */
public enum pjmedia_type {
    PJMEDIA_TYPE_AUDIO
}
