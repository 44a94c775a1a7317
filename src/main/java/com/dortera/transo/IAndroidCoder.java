/*
 * Marks an ICoder that is also Android Parcelable, adding no members.
 */
package com.dortera.transo;

import android.os.Parcelable;

import com.telnevan.ICoder;

public interface IAndroidCoder extends ICoder, Parcelable {
	
}
