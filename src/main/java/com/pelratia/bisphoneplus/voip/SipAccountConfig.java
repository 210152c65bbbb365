/*
 * Holds the settings for one SIP account: credentials, registrar and proxy addresses, transport
 * port and extra headers. Callers fill the mutable ConfigBuilder, and its build method checks each
 * field before the private constructor copies the values into final fields. Equality and hashing
 * cover every field except the header map.
 */
package com.pelratia.bisphoneplus.voip;

import java.util.Map;

public final class SipAccountConfig {
    final String username;
    final String password;
    final String registrar;
    final String proxy;
    final int port;
    final Map<String, String> headers;

    /**
     * Only build calls this, after validation, so every field here is non-null and the port is
     * positive.
     */
    private SipAccountConfig(ConfigBuilder sipAccountConfig) {
        username = sipAccountConfig.username;
        password = sipAccountConfig.password;
        registrar = sipAccountConfig.registrar;
        proxy = sipAccountConfig.proxy;
        port = sipAccountConfig.port;
        headers = sipAccountConfig.headers;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        final SipAccountConfig that;

        // Requiring the exact class keeps equals symmetric.
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        that = (SipAccountConfig) object;

        // headers are deliberately not part of equality
        if (port != that.port) {
            return false;
        }

        // No null checks are needed because build rejects null strings.
        if (!username.equals(that.username)) {
            return false;
        }

        if (!password.equals(that.password)) {
            return false;
        }

        if (!registrar.equals(that.registrar)) {
            return false;
        }

        return proxy.equals(that.proxy);
    }

    @Override
    public final int hashCode() {
        // headers are left out, matching equals
        int result = 31 * username.hashCode() + password.hashCode();
        // Each step multiplies by 31 before adding the next field, so field order matters; for
        // example, hashes 1, 2, 3 give 31*1+2=33, then 31*33+3=1026.
        result = 31 * result + registrar.hashCode();
        result = 31 * result + proxy.hashCode();
        result = 31 * result + port;

        return result;
    }

    /**
     * The string fields are public and set directly, while port is set through withPort and
     * headers is only package-visible.
     */
    public static final class ConfigBuilder {
        public String username = null;
        public String password = null;
        public String registrar = null;
        public String proxy = null;
        /**
         * Boxed so that an unset port stays null and build can tell it apart from a set value.
         */
        Integer port = null;
        Map<String, String> headers = null;

        public ConfigBuilder() {
        }

        public final ConfigBuilder withPort(int in) {
            port = in;
            return this;
        }

        /**
         * Checks run in a fixed order and the first failure throws, so only one message comes back
         * per call; for example, a null username with a zero port reports the username.
         */
        final SipAccountConfig build() throws SipException {

            if (username == null) {
                throw new SipException("Username must be specified");
            }

            if(username.length() == 0){
                throw new SipException("username length is zero!");
            }

            // Password may be empty; only null is refused.
            if (password == null) {
                throw new SipException("password must be specified");
            }

            if (registrar == null) {
                throw new SipException("registrar address must be specified");
            }

            if(registrar.length() == 0){
                throw new SipException("registrar address length is zero!");
            }

            if (proxy == null) {
                throw new SipException("proxy address must be specified");
            }

            if(proxy.length() == 0 ){
                throw new SipException("proxy address length is zero!");
            }

            if (port == null) {
                throw new SipException("transport port must be specified");
            }

            // Only values above zero pass.
            if (port <= 0) {
                throw new SipException("transport port must be a positive integer");
            }

            // An empty map passes; only a null map is refused.
            if (headers == null) {
                throw new SipException("headers can't be null");
            }

            return new SipAccountConfig(this);
        }
    }
}
