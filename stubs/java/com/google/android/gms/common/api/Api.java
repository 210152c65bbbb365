/* Stand-in for com.google.android.gms.common.api.Api (Play services): names one API a GoogleApiClient is built with. */
package com.google.android.gms.common.api;

/**
 * One API of Google Play services, added to a GoogleApiClient.Builder.
 */
public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
