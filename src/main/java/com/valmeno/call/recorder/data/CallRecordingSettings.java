/*
 * Holds a single public recording flag that callers read and write directly.
 */
package com.valmeno.call.recorder.data;

public class CallRecordingSettings
{
    public boolean recordingFlag;
}
