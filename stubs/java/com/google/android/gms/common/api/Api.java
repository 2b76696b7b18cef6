// Stand-in for Play services' Api (play-services-base, not served for the support library here): names
// a service that a GoogleApiClient connects to.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
