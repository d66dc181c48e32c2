// Stand-in for AMap location's AMapLocation (library not served here): only the members the app calls.
package com.amap.api.location;

/**
 * One location report. This stand-in has no location service behind it, so the client only
 * ever reports a failure: a non-zero error code with an explanation, and empty place fields.
 */
public class AMapLocation {
    /** The error code of every report this stand-in makes: no location is available. */
    static final int ERROR_NO_LOCATION = 1;

    private final int errorCode;
    private final String errorInfo;

    AMapLocation(int errorCode, String errorInfo) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    /** 0 means a location was found; anything else is a failure described by getErrorInfo(). */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getProvince() {
        return "";
    }

    public String getCity() {
        return "";
    }

    public String getCityCode() {
        return "";
    }
}
