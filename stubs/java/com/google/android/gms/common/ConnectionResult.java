// Stand-in for Google Play services' ConnectionResult: only the type that
// GoogleApiClient.OnConnectionFailedListener names; the stand-in client never fails to connect.
package com.google.android.gms.common;

public final class ConnectionResult {
    private ConnectionResult() {
    }
}
