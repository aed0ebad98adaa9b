/*
 * Holds one item queued for compression: its source path and name, a codec, a type, a start time
 * and duration, whether to delete the source, and a progress value. Equality and hashing both rest
 * on path and name alone, so two entries for the same file compare equal and hash alike. The
 * entity is passed as a Parcelable, and the parcel constructor reads fields in exactly the order
 * writeToParcel writes them.
 */
package photo.compress.video.compressor.videocompress.imagecompress.videocompress.core;

import vendor.app.storage.pictures.common.util.log.PictureLog;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Objects;

import photo.compress.video.compressor.videocompress.imagecompress.enums.CodecEnum;

public class CompressEntity implements Parcelable {
    public String path;
    public String name;
    public CodecEnum codec;
    public String label;
    public int type = 0;

    public int startTime;
    public int duration;

    public boolean deleteSource;
    public int progress = -1;


    /**
     * Logs the creation time in milliseconds; type stays 0 and progress stays -1.
     */
    public CompressEntity(String path, String name, CodecEnum codec, boolean deleteSource) {
        this.path = path;
        this.name = name;
        this.codec = codec;
        this.deleteSource = deleteSource;
        PictureLog.log(System.currentTimeMillis() + "");
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof CompressEntity)) {
            return false;
        }
        CompressEntity entity = (CompressEntity) obj;
        // TextUtils.equals counts two nulls as equal, so entries with null path and null name
        // match.
        if (TextUtils.equals(entity.path, path) && TextUtils.equals(entity.name, name)) {
            return true;
        }
        // Reached only when path or name differ; Object.equals then matches only the same
        // instance.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, name);
    }


    public CompressEntity(Parcel in) {
        type = in.readInt();
        path = in.readString();
        name = in.readString();
        startTime = in.readInt();
        duration = in.readInt();
        // deleteSource travels as one byte, 1 or 0.
        deleteSource = in.readByte() != 0;
        progress = in.readInt();
    }

    public static final Creator<CompressEntity> CREATOR = new Creator<CompressEntity>() {
        @Override
        public CompressEntity createFromParcel(Parcel in) {
            return new CompressEntity(in);
        }

        @Override
        public CompressEntity[] newArray(int size) {
            return new CompressEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must mirror the parcel constructor; codec and label are not written, so a
        // rebuilt copy has them null.
        dest.writeInt(type);
        dest.writeString(path);
        dest.writeString(name);
        dest.writeInt(startTime);
        dest.writeInt(duration);
        dest.writeByte((byte) (deleteSource ? 1 : 0));
        dest.writeInt(progress);
    }

    /**
     * Leaves codec null and deleteSource false.
     */
    public CompressEntity(String path, String name, int type) {
        this.path = path;
        this.name = name;
        this.type = type;
    }
}
