/*
 * Wraps an HZHEvent as a Parcelable. CREATOR rebuilds an event through the Parcel constructor of
 * HZHEventWrapper and allocates arrays for Parcelable collections.
 */
package com.dortera.transo;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnevan.model.HZHEvent;
import com.dortera.transo.model.HZHEventWrapper;

public class TransoEvent extends HZHEventWrapper {
    public static final Parcelable.Creator<TransoEvent> CREATOR = new Parcelable.Creator<TransoEvent>() {
        public TransoEvent createFromParcel(Parcel in) {
            return new TransoEvent(in);
        }

        public TransoEvent[] newArray(int size) {
            return new TransoEvent[size];
        }
    };

    public TransoEvent(Parcel parcel) {
        super(parcel);
    }

    public TransoEvent(HZHEvent event){
        super(event);
    }

}
