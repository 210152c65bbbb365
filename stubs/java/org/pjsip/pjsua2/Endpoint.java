/* Stand-in for pjsip's pjsua2 (native SIP stack): the library instance. It starts the in-process switch, not a SIP stack. */
package org.pjsip.pjsua2;

/**
 * The one SIP library instance of the process, with its sound device.
 */
public class Endpoint {

    private static Endpoint instance;

    private final AudDevManager audDevManager = new AudDevManager();
    private int transportCount;

    public void libCreate() throws Exception {
        synchronized (Endpoint.class) {
            if (instance != null) {
                throw new Exception("Library already created");
            }
            instance = this;
        }
    }

    public void libInit(EpConfig config) throws Exception {
        SipSwitch.setLogConfig(config.getLogConfig());
    }

    /**
     * Returns the transport's id.
     */
    public synchronized int transportCreate(pjsip_transport_type_e type, TransportConfig config) throws Exception {
        SipSwitch.log(4, "Transport " + type + " on port " + config.port);
        return transportCount++;
    }

    public void libStart() throws Exception {
        SipSwitch.log(3, "Library started");
    }

    /**
     * Ends every call and registration; the library can then be created again.
     */
    public void libDestroy() throws Exception {
        SipSwitch.reset();
        synchronized (Endpoint.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    public void libRegisterThread(String name) throws Exception {
    }

    public boolean libIsThreadRegistered() {
        return true;
    }

    public AudDevManager audDevManager() {
        return audDevManager;
    }

    public void delete() {
    }
}
