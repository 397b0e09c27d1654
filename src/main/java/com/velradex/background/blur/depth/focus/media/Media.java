/*
 * Holds one media item's path, title and date taken, and flattens them into a Parcel so the item
 * can travel in intents or bundles. The Parcel constructor reads the fields back in the order
 * writeToParcel writes them: path, then title, then date.
 */
package com.velradex.background.blur.depth.focus.media;

import android.os.Parcel;
import android.os.Parcelable;

public class Media implements Parcelable {

    /**
     * Android uses this to rebuild Media objects and arrays from a Parcel.
     */
    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel parcel) {
            return new Media(parcel);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };
    /**
     * Boxed so that it can be null; writeValue and readValue carry the null through a Parcel.
     */
    private Long dateTaken;
    private String path;
    private String title;

    public Media() {
    }

    public Media(Parcel parcel) {
        path = parcel.readString();
        title = parcel.readString();
        // Read as the writer wrote it, a value that may be null.
        dateTaken = (Long) parcel.readValue(Long.class.getClassLoader());
    }

    public Long getDateTaken() {
        return dateTaken;
    }

    public String getPath() {
        return path;
    }

    public void setDateTaken(Long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(path);
        parcel.writeString(title);
        // The order of these writes must match the reads in the Parcel constructor, or the fields
        // come back swapped.
        parcel.writeValue(dateTaken);
    }
}
