/*
 * Describes one media file shown in lists, with its paths, date and time, duration, resolution,
 * size, lock and selection state and an optional thumbnail, and lets it travel between Android
 * components as a Parcelable. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them. Only part of the fields cross the parcel, so the rest fall back to
 * their initial values on the receiving side.
 */
package com.garvevel.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class MediaFile implements Parcelable {
    /**
     * CREATOR is the static field the Parcel framework looks up to rebuild single instances and
     * arrays of them.
     */
    public static final Creator<MediaFile> CREATOR = new Creator<MediaFile>() {
        @Override
        public MediaFile createFromParcel(Parcel parcel) {
            return new MediaFile(parcel);
        }

        @Override
        public MediaFile[] newArray(int i) {
            return new MediaFile[i];
        }
    };
    public String date;
    public String duration;
    public String filePath;
    public String folder;
    public boolean isNew = false;
    public boolean locked = false;
    public String name;
    public String path;
    public String resolution;
    public boolean selected = false;
    public float size;
    public String time;
    public String title;
    public int flag = -1;
    public int type = 0;
    public boolean checked = false;
    public boolean hidden = false;
    public String remark;
    public Bitmap thumbnail = null;
    public int position;
    public int rotation = 0;
    public boolean hasGps = false;
    public String gpsPath;

    @Override
    public int describeContents() {
        // 0 says the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public String toString() {
        // Only a subset of fields is printed; folder, title, type, rotation and the thumbnail are
        // left out.
        return "MediaFile{name='" + this.name + "', path='" + this.path + "', fPath='" + this.filePath + "', date='" + this.date + "', time='" + this.time + "', duration='" + this.duration + "', resolution='" + this.resolution + "', size=" + this.size + ", position=" + this.position + ", flag=" + this.flag + ", lock=" + this.locked + ", select=" + this.selected + '}';
    }

    public MediaFile() {
    }

    /**
     * Field initializers run before this body, so isNew, type, checked, remark, hasGps and
     * gpsPath, which are never written, come back as false, 0, false, null, false and null.
     */
    public MediaFile(Parcel in) {
        this.name = in.readString();
        this.folder = in.readString();
        this.path = in.readString();
        this.filePath = in.readString();
        this.date = in.readString();
        this.time = in.readString();
        this.duration = in.readString();
        this.resolution = in.readString();
        this.size = in.readFloat();
        this.title = in.readString();
        this.position = in.readInt();
        this.flag = in.readInt();
        // Each boolean travels as one byte; any non-zero byte reads as true, matching the 1 or 0
        // written below.
        this.locked = in.readByte() != 0;
        this.selected = in.readByte() != 0;
        this.hidden = in.readByte() != 0;
        // A null thumbnail is written as a null marker and reads back as null.
        this.thumbnail = in.readParcelable(Bitmap.class.getClassLoader());
        this.rotation = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.folder);
        dest.writeString(this.path);
        dest.writeString(this.filePath);
        dest.writeString(this.date);
        dest.writeString(this.time);
        dest.writeString(this.duration);
        dest.writeString(this.resolution);
        dest.writeFloat(this.size);
        dest.writeString(this.title);
        dest.writeInt(this.position);
        dest.writeInt(this.flag);
        dest.writeByte(this.locked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hidden ? (byte) 1 : (byte) 0);
        // flags is passed on so the Bitmap is written with the same flags as this object.
        dest.writeParcelable(this.thumbnail, flags);
        dest.writeInt(this.rotation);
    }
}
