/*
 * Holds one image row: its row id, the owning autobiography's id, and the file's name inside the
 * app's private images directory. It implements Parcelable so it can travel between screens in
 * intents.
 */
package dorviro.com.autobiography;

import android.os.Parcel;
import android.os.Parcelable;

public class AutobiographyImages implements Parcelable {
    public long AutobiographyImageID;
    public long AutobiographyID;
    public String FileName;

    public AutobiographyImages() {
        AutobiographyImageID = 0;
        AutobiographyID = 0;
        FileName = "";
    }

    /**
     * Reads the fields in the order writeToParcel writes them, two longs and then a string;
     * changing one order without the other corrupts the values.
     */
    public AutobiographyImages(Parcel in) {
        AutobiographyImageID = in.readLong();
        AutobiographyID = in.readLong();
        FileName = in.readString();
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(AutobiographyImageID);
        dest.writeLong(AutobiographyID);
        dest.writeString(FileName);
    }

    public static final Parcelable.Creator<AutobiographyImages> CREATOR = new Parcelable.Creator<AutobiographyImages>() {
        @Override public AutobiographyImages createFromParcel(Parcel in) {
            return new AutobiographyImages(in);
        }

        @Override public AutobiographyImages[] newArray(int size) {
            return new AutobiographyImages[size];
        }
    };
}
