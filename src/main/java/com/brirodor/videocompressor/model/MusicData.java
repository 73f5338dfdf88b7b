package com.brirodor.videocompressor.model;

/**
 * One audio track. MediaActivity fills the fields straight from a MediaStore row; the creation
 * lists use the setters. Duration is in milliseconds and size in bytes.
 */
public class MusicData {
    public long track_Id;
    public String track_Title;
    public String track_data;
    public long track_duration;
    public String track_displayName;
    public long track_Size;

    public String getTrack_data() {
        return track_data;
    }

    public void setTrack_data(String track_data) {
        this.track_data = track_data;
    }

    public void setTrack_displayName(String track_displayName) {
        this.track_displayName = track_displayName;
    }

    public void setTrack_duration(long track_duration) {
        this.track_duration = track_duration;
    }

    public void setTrack_Size(long track_Size) {
        this.track_Size = track_Size;
    }
}
