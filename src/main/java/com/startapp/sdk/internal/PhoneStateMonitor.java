package com.startapp.sdk.internal;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public final class PhoneStateMonitor extends TelephonyMonitor {

    /** The owner of this monitor. */
    public final TelephonyInfoCollector host;

    /** The listener registered with the {@link TelephonyManager}. */
    public final SignalStrengthListener phoneStateListener = new SignalStrengthListener(this);

    /**
     * @param host - the owner of this monitor.
     * @param telephonyManager - The {@link TelephonyManager} instance to use.
     * @param phoneStateListenerClass - The listener class.
     */
    public PhoneStateMonitor(TelephonyInfoCollector host, TelephonyManager telephonyManager, Class phoneStateListenerClass) {
        super(host, telephonyManager, phoneStateListenerClass);
        this.host = host;
    }

    @Override
    public final void startListening() {
        // A single listener receives both service state and signal strength updates.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    @Override
    public final void stopListening() {
        // LISTEN_NONE unregisters this same listener instance, which is why it is held in a final
        // field.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }
}
