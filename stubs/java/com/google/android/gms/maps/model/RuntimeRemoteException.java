/* Stand-in for com.google.android.gms.maps.model.RuntimeRemoteException (Play services maps). */
package com.google.android.gms.maps.model;

import android.os.RemoteException;

/**
 * A RemoteException of the map service, rethrown unchecked.
 */
public final class RuntimeRemoteException extends RuntimeException {

    public RuntimeRemoteException(RemoteException cause) {
        super(cause);
    }
}
