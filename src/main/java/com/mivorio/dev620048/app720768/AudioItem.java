/*
 * Carries no fields across a Parcel: writeToParcel writes nothing and CREATOR builds a fresh
 * AudioItem without reading, so both sides stay in step.
 */
package com.mivorio.dev620048.app720768;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An item of audio playback, handed on in the playback state broadcast.
 */
public class AudioItem implements Parcelable {

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem();
        }

        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    /**
     * Zero, since no file descriptors are among its contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }
}
