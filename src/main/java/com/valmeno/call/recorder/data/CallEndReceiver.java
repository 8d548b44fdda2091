package com.valmeno.call.recorder.data;

/**
 * Callback with no arguments, so implementers learn only that a call ended.
 */
public interface CallEndReceiver {
    /**
     * Interface to listen to call end
     */
    void onCallEnd() ;
}
