// Stand-in for AMap location's AMapLocationListener (library not served here): only the members the app calls.
package com.amap.api.location;

/** Receives the client's location reports, on the main thread. */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
