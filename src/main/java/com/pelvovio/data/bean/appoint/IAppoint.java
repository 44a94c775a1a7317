/*
 * Shared view of an appointment's type, time, status and offline state.
 */
package com.pelvovio.data.bean.appoint;

public interface IAppoint {
    int getAppointType();
    long getAppointTime();
    int getAppointStatus();
    boolean isAppointOffline();
}
