/*
 * Value object for a visibility choice made of a label, a brief text and an auth string. It can be
 * sent through a Parcel and compared by value. equals and hashCode both call methods on all three
 * fields, so each field must be non-null before a Range is compared, hashed or used as a key in a
 * map or set.
 */
package com.torletor.data.bean.social.weibo;

import android.os.Parcel;
import android.os.Parcelable;

public class Range implements Parcelable {
    private String auth;
    private String brief;
    private String label;

    public Range() {
    }

    /**
     * Parcel order is label, brief, auth. This matches writeToParcel, not the order in which the
     * fields are declared.
     */
    protected Range(Parcel in) {
        label = in.readString();
        brief = in.readString();
        auth = in.readString();
    }

    public static final Creator<Range> CREATOR = new Creator<Range>() {
        @Override
        public Range createFromParcel(Parcel in) {
            return new Range(in);
        }

        @Override
        public Range[] newArray(int size) {
            return new Range[size];
        }
    };

    public Range(String label, String brief, String auth) {
        this.label = label;
        this.brief = brief;
        this.auth = auth;
    }

    public String getAuth() {
        return auth;
    }

    public String getBrief() {
        return brief;
    }

    public String getLabel() {
        return label;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(label);
        out.writeString(brief);
        out.writeString(auth);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means an instance of a subclass never equals a plain Range.
        if (o == null || getClass() != o.getClass()) return false;

        Range range = (Range) o;

        if (!getLabel().equals(range.getLabel())) return false;
        if (!getBrief().equals(range.getBrief())) return false;
        return getAuth().equals(range.getAuth());

    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier mix. With label, brief and auth hashes a, b and c, the result is
        // 961a + 31b + c, wrapping on int overflow.
        int result = getLabel().hashCode();
        result = 31 * result + getBrief().hashCode();
        result = 31 * result + getAuth().hashCode();
        return result;
    }
}
