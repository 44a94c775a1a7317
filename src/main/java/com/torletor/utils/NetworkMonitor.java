/*
 * All static state (the listener list, the receiver and the last network type) is guarded by the
 * class lock. addListener registers one connectivity receiver on the app context when the first
 * listener arrives, and removeListener unregisters it after the last one leaves. Each broadcast
 * calls onChange, which reads the current type outside the lock, swaps it into sNetType and
 * notifies a copy of the listeners only when the type changed.
 */
package com.torletor.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torletor.SocialContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells listeners when the network type changes (-1 for none); it watches the connectivity
 * broadcast while it has listeners.
 */
public class NetworkMonitor {
    public interface NetworkListener {
        void onNetworkChange(int oldNet, int newNet);
    }

    private static final List<NetworkListener> sListeners = new ArrayList<>();
    private static BroadcastReceiver sReceiver;
    /**
     * -1 means no connected network; other values are NetworkInfo.getType results such as
     * ConnectivityManager.TYPE_WIFI.
     */
    private static int sNetType = -1;

    public static synchronized void addListener(NetworkListener listener) {
        // A listener added twice is kept once, so it hears each change once.
        if (!sListeners.contains(listener)) {
            sListeners.add(listener);
        }
        if (sReceiver == null) {
            // The baseline is taken before registering, so the broadcast that may arrive right
            // after registration compares against the real state and reports no false change.
            sNetType = getNetType();
            sReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onChange();
                }
            };
            SocialContext.getAppContext().registerReceiver(sReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static synchronized void removeListener(NetworkListener listener) {
        sListeners.remove(listener);
        // The receiver is dropped only when no listener remains; a later addListener registers a
        // fresh one with a new baseline.
        if (sListeners.isEmpty() && sReceiver != null) {
            SocialContext.getAppContext().unregisterReceiver(sReceiver);
            sReceiver = null;
        }
    }

    public static boolean isConnected() {
        return getNetType() != -1;
    }

    private static int getNetType() {
        ConnectivityManager cm = (ConnectivityManager) SocialContext.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that is still connecting counts as -1.
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    private static void onChange() {
        List<NetworkListener> listeners;
        int oldNet;
        int newNet = getNetType();
        synchronized (NetworkMonitor.class) {
            oldNet = sNetType;
            sNetType = newNet;
            // The copy lets listeners run outside the lock and add or remove themselves during the
            // callback.
            listeners = new ArrayList<>(sListeners);
        }
        // E.g. switching from Wi-Fi to mobile calls onNetworkChange(TYPE_WIFI, TYPE_MOBILE);
        // losing all networks passes -1 as newNet.
        if (oldNet != newNet) {
            for (NetworkListener listener : listeners) {
                listener.onNetworkChange(oldNet, newNet);
            }
        }
    }
}
