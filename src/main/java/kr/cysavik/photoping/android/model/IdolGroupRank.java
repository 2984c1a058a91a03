/*
 * Holds one idol group's current and previous rank plus a new-group flag, and travels between
 * Android components as a Parcelable. Lombok generates the accessors, toString and hashing, but
 * equality and hashCode use groupId alone, so two entries for the same group are equal even when
 * their ranks differ. The Parcel constructor must read fields in exactly the order writeToParcel
 * writes them.
 */
package kr.cysavik.photoping.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(of = "groupId")
public class IdolGroupRank implements Parcelable {
    private long groupId;
    private int rank;
    private int prevRank;
    private boolean newGroup;

    public IdolGroupRank() {
    }

    /**
     * 변화 순위 폭
     */
    public int getPositionChange() {
        // Current rank minus previous rank, e.g. rank 3 with prevRank 5 gives 3 - 5 = -2, so a
        // negative result means the rank number went down.
        return rank - prevRank;
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    // Parcelable Implements

    public static final Parcelable.Creator<IdolGroupRank> CREATOR = new Parcelable.Creator<IdolGroupRank>() {
        public IdolGroupRank createFromParcel(Parcel source) {
            return new IdolGroupRank(source);
        }

        public IdolGroupRank[] newArray(int size) {
            return new IdolGroupRank[size];
        }
    };

    /**
     * Reads groupId, rank, prevRank and the flag in the same order writeToParcel writes them;
     * reordering either side shifts every later field.
     */
    protected IdolGroupRank(Parcel in) {
        this.groupId = in.readLong();
        this.rank = in.readInt();
        this.prevRank = in.readInt();
        // The flag travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        this.newGroup = in.readByte() != 0;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.groupId);
        dest.writeInt(this.rank);
        dest.writeInt(this.prevRank);
        dest.writeByte(this.newGroup ? (byte) 1 : (byte) 0);
    }
}
