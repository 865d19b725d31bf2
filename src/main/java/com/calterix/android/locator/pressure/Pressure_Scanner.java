/*
 * Reads the device pressure sensor, smooths each reading with an outlier-rejecting moving average,
 * and keeps up to 200 time-stamped averages for later replay. startPressureScan registers this
 * object as the listener, and stopPressureScan unregisters it. In between, onSensorChanged runs
 * once per event: it updates the filter, counter and recorder under the object lock, then passes
 * the averaged value to the provider outside the lock. createVirtualWalkFromRecorder turns the
 * recorded averages into a SimuWalk of Pressure_WalkItem entries, oldest first.
 */
package com.calterix.android.locator.pressure;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.calterix.android.locator.base.AppContextHolder;
import com.calterix.android.locator.walksimu.Pressure_WalkItem;
import com.calterix.android.locator.walksimu.SimuWalk;

import java.util.Date;
import java.util.TreeMap;

class Pressure_Scanner implements SensorEventListener {

    public Pressure_Scanner(Pressure_ActScanResultProvider thePressureActScanResultProvider) {
        this.thePressureActScanResultProvider = thePressureActScanResultProvider;
    }

    // ##############################################################################################
    // ## member
    private TreeMap<Long, Float> recorder = new TreeMap<Long, Float>();
    /**
     * Fetched lazily on the first start and cached for later starts.
     */
    private Context appContext = null;
    /**
     * Receives every filtered average; it is called outside this object's lock.
     */
    private Pressure_ActScanResultProvider thePressureActScanResultProvider;

    // ##############################################################################################
    // ## methods
    // ***** start scanning pressure sensor
    public synchronized void startPressureScan() {
        // get sensor manager
        if (appContext == null) {
            appContext = AppContextHolder.getInstance().getAppContext();
        }

        // Looked up again on every start; if no sensor service or no pressure sensor exists,
        // nothing is registered and isPressureAvailable stays false.
        mSensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);

        // check if sensor manager valid and contains Pressure sensor
        if ((mSensorManager != null)
                && (mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE) != null)) {
            // get Pressure sensor
            mSensorPressure = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
            if (mSensorPressure != null) {
                mSensorManager.registerListener(this, mSensorPressure,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    // *****
    // ***** stop scanning pressure sensor
    public synchronized void stopPressureScan() {
        // Guards against stop before start and against a repeated stop; clearing mSensorPressure
        // makes isPressureAvailable return false and makes a second stop a no-op, while
        // mSensorManager is kept.
        if ((mSensorManager != null) && (mSensorPressure != null)) {
            mSensorManager.unregisterListener(this, mSensorPressure);
            mSensorPressure = null;
        }
    }

    // ***** needed for SensorEventListener implementation
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // will implement if needed
    }
    // ***** needed for SensorEventListener implementation

    // ***** needed for SensorEventListener implementation
    @Override
    public void onSensorChanged(SensorEvent event) {
        double avPressureInHPascal;
        synchronized (this) {
            // For the Android pressure sensor, values[0] is in hPa (millibar); it is kept raw
            // here, while the filter gets its own copy.
            pressureInHPascal = event.values[0];
            // The filter may reject this value as an outlier, in which case the average below is
            // unchanged from the last event.
            filter.pushValue(pressureInHPascal);
            avPressureInHPascal = filter.getAverage();
            // Counts every event, including those the filter rejects.
            tactID++;
            // Wall-clock milliseconds are used as the key, so two events in the same millisecond
            // overwrite one entry rather than adding two.
            Long timestamp = new Date().getTime();
            recorder.put(timestamp, (float) avPressureInHPascal);
            // TreeMap keeps keys sorted, so firstKey is the oldest entry; trimming after each put
            // holds the recorder at no more than MAX_RECORDER_COUNT entries.
            if (recorder.size() > MAX_RECORDER_COUNT) {
                recorder.remove(recorder.firstKey());
            }
        }
        // outside the lock: the provider calls into this scanner while holding its own
        thePressureActScanResultProvider.setRealScan((float) avPressureInHPascal);
    }

    // ***** needed for SensorEventListener implementation

    // ***** return creates tactID
    public synchronized int getTactID() {
        return tactID;
    }

    // *****
    // ***** return pressure available status
    synchronized boolean isPressureAvailable() {
        // True only after a start found a pressure sensor and before the next stop.
        return mSensorPressure != null;
    }

    // *****
    // ***** return pressure
    synchronized double getPressureInHPascal() {
        // Returns the last raw reading, not the filtered average that is recorded and sent to the
        // provider.
        return pressureInHPascal;
    }

    // *****
    // ***** create virtual test walk for offline debugging
    public synchronized SimuWalk createVirtualWalkFromRecorder() {
        // Entries are added in ascending timestamp order because TreeMap iterates sorted keys,
        // which is the order SimuWalk.merge expects; the recorder itself is left intact.
        SimuWalk workWalk = new SimuWalk();

        if (recorder != null) {
            for (Long timestamp : recorder.keySet()) {
                workWalk.add(new Pressure_WalkItem(timestamp, recorder.get(timestamp)));
            }
        }

        return workWalk;
    }

    // ***** filter pressure (outlier detection)
    private class OutlierFilterPressure {

        public OutlierFilterPressure() {
            reset();
        }

        /**
         * Only the counters are cleared; stale ringBuffer slots are never read, because while
         * actCount is below FULL_COUNT each slot is written before the buffer counts as full.
         */
        private void reset() {
            actPos = 0;
            actCount = 0;
            sum = 0;
            removeCount = 0;
        }

        /**
         * Values are stored as hundredths of hPa in longs, so the mean is divided back by
         * FACTOR_TO_H_PASCAL; e.g. a sum of 506625 over 5 values gives 101325 / 100 = 1013.25 hPa.
         */
        public double getAverage() {
            if (actCount < 1) {
                return 0;
            } else {
                return ((double) sum / (double) actCount) / FACTOR_TO_H_PASCAL;
            }
        }

        // push new value
        private void pushValue(double pressureValue) {
            // The allowed deviation from the mean is 1 hPa, compared in scaled units, which is
            // 100.
            final double LEVEL_IN_H_PASCAL = 1;

            // The cast truncates toward zero, so 1013.257 hPa becomes 101325.
            long inputValueScaled = (long) (pressureValue * FACTOR_TO_H_PASCAL);

            // The first FULL_COUNT values after construction or reset are accepted without any
            // outlier test.
            if (actCount < FULL_COUNT) {
                // fill buffer
                sum += inputValueScaled;
                ringBuffer[actPos] = inputValueScaled;
                actPos++;
                actCount++;
                actPos %= FULL_COUNT;
            } else {
                // check filter
                double avAbs = (double) sum / FULL_COUNT;
                // Example: a mean of 101300 and an input of 101450 differ by 150, which is more
                // than 100, so the input is rejected.
                double levelToAverage = Math.abs(avAbs - inputValueScaled);

                if (levelToAverage > LEVEL_IN_H_PASCAL * FACTOR_TO_H_PASCAL) {
                    // outlier detected -> ignore it
                    removeCount++;

                    // removeCount rises with each rejection and falls with each accepted value, so
                    // four net rejections are needed. The reset then lets the recursive call seed
                    // an empty buffer with this value, and the average jumps to it, so a real
                    // pressure step is followed. The recursion goes only one level deep, because
                    // actCount is 0 afterwards.
                    if (removeCount > REMOVE_VALUE_LEVEL) {
                        // reset, the new value starts the buffer
                        reset();
                        pushValue(pressureValue);
                    }
                } else {
                    // valid value -> add to buffer
                    // reduce remove count down to valid level
                    removeCount--;
                    if (removeCount < 0) {
                        removeCount = 0;
                    }

                    // actPos always points at the oldest slot once the buffer is full, so this
                    // swaps the oldest value for the new one and keeps sum equal to the buffer
                    // total.
                    sum = sum - ringBuffer[actPos] + inputValueScaled;
                    ringBuffer[actPos] = inputValueScaled;

                    actPos++;
                    actPos %= FULL_COUNT;
                }
            }
        }

        // ##########################################################################################
        // ## member
        private long[] ringBuffer = new long[FULL_COUNT];
        private long sum;
        private int actCount;
        private int actPos;
        private int removeCount = 0;

        // ##########################################################################################
        // ## inner constants
        static final int FULL_COUNT = 5;
        /**
         * Scale to hundredths of hPa, so sums stay exact in long arithmetic.
         */
        static final double FACTOR_TO_H_PASCAL = 100.0;
        /**
         * Net rejections tolerated before the filter restarts from the current value.
         */
        static final int REMOVE_VALUE_LEVEL = 3;
    }

    // *****

    // ##############################################################################################
    // ## members
    private Sensor mSensorPressure;
    private SensorManager mSensorManager;
    /**
     * One filter is shared by all events and is touched only under this object's lock.
     */
    private OutlierFilterPressure filter = new OutlierFilterPressure();
    private float pressureInHPascal = 0.0f;
    private int tactID = 0;

    // ##############################################################################################
    // ## constants
    private final int MAX_RECORDER_COUNT = 200;
}
