/*
 * Contract for components with a managed lifetime: start, stop and destroy.
 */
package com.pelratia.bisphoneplus.voip;

public interface Lifecycle {
    void start();

    void stop();

    void destroy();
}
