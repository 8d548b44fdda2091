// Stand-in for the ad SDK's request: this build has no ad service, so a request carries nothing.
package com.google.ads;

public class AdRequest {
    public enum ErrorCode { NO_FILL }

    public AdRequest addTestDevice(String device) {
        return this;
    }
}
