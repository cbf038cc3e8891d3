/*
 * Sensor listener that feeds readings to a SensorsCollector until collection should stop. Each
 * event first checks that MetaData's sensors config exists and is enabled, then drops duplicates.
 * It records the event while the collector is under its limit and in its current generation;
 * otherwise it tells the collector to finish.
 */
package com.startapp.sdk.internal;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.startapp.sdk.adsbase.remoteconfig.MetaData;
import com.startapp.sdk.sensors.SensorsData;

public final class SensorEventHandler implements SensorEventListener {
    public final SensorsCollector owner;

    public SensorEventHandler(SensorsCollector sensorsCollector) {
        this.owner = sensorsCollector;
    }

    @Override
    public final void onSensorChanged(SensorEvent sensorEvent) {
        // This runs outside the try block, so a null config throws to the caller.
        this.owner.config.getClass();
        SensorsData sensorsData = MetaData.getInstance().getSensorsData();
        try {
            if (sensorsData == null || !sensorsData.isEnabled()) {
                // A disabled or missing sensors config ends collection with true.
                this.owner.finish(true);
                return;
            }
            if (!SensorsCollector.isDuplicate(this.owner, sensorEvent)) {
                SensorsCollector collector = this.owner;
                if (collector.eventCount < collector.maxEvents) {
                    SensorReading lastReading = collector.lastReading;
                    // A stored reading from an older generation ends collection instead of
                    // recording a mixed set.
                    if (lastReading == null || lastReading.generation == collector.getGeneration()) {
                        SensorsCollector.record(this.owner, sensorEvent, sensorsData);
                        return;
                    }
                }
                // Stops collecting; reports whether the event limit was reached.
                this.owner.finish(this.owner.eventCount >= this.owner.maxEvents);
            }
        } catch (Throwable th) {
            // Errors are reported only when the collector allows it for code 1.
            if (this.owner.shouldReport(1)) {
                ErrorTracker.report(th);
            }
        }
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
