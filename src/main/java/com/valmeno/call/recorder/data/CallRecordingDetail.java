/*
 * Plain mutable record for one call recording; callers set and read its public fields directly.
 */
package com.valmeno.call.recorder.data;

public class CallRecordingDetail {

    /**
     * Static, so one value is shared by all instances.
     */
    public static int increment =0;
    public String name;


    public int index;

    public String phoneNumber;

    public String photoURI;

    public String time;

    public String path;

    public boolean isIncoming;

    public boolean isFav;

    public String dateTime;
    public String dateTime2;

}
