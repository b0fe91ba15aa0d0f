// Stand-in for Google Play services' Status, a call's outcome; 0 is success, the only one that the
// stand-ins report.
package com.google.android.gms.common.api;

public class Status {
    public final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }
}
