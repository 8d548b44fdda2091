// Stand-in for the ad SDK's Ad type: this build has no ad service.
package com.google.ads;

public interface Ad {
}
