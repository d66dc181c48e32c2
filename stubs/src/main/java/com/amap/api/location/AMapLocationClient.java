// Stand-in for AMap location's AMapLocationClient (library not served here): only the members the app calls.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A location client with no location service behind it: once started, it reports to its
 * listener, on the main thread, a location whose error code says that no location is
 * available here.
 */
public class AMapLocationClient {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            AMapLocationListener target = listener;
            if (target != null) {
                target.onLocationChanged(new AMapLocation(AMapLocation.ERROR_NO_LOCATION,
                        "No location is available here: this build has no location service."));
            }
        }
    };

    /** The context is not needed: there is no location service to reach. */
    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Posts one failure report to the listener; a second start before it arrives adds none. */
    public void startLocation() {
        mainHandler.removeCallbacks(report);
        mainHandler.post(report);
    }

    /** Drops a report that has not been delivered yet. */
    public void stopLocation() {
        mainHandler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
