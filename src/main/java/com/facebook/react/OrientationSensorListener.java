/*
 * Turns accelerometer readings into a 0 to 359 rotation angle and sends it to a Handler.
 */
package com.facebook.react;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

/**
 * 由加速度计算出设备角度(0-359，0为竖直向上)，以 what=1008、arg1=角度 发给 handler
 */
public class OrientationSensorListener implements SensorEventListener {

    private final Handler handler;

    public OrientationSensorListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = -event.values[0];
        float y = -event.values[1];
        float z = -event.values[2];
        // 平放时角度无意义
        if (4 * (x * x + y * y) < z * z) {
            return;
        }
        // Held upright, values are about (0, 9.8, 0), so atan2(9.8, 0) = 90° and the angle is 0.
        // Turned onto its side, values are about (9.8, 0, 0), atan2 gives 180°, and the angle is
        // -90°.
        int angle = 90 - Math.round((float) Math.toDegrees(Math.atan2(-y, x)));
        // Java's % can be negative, so this maps -90 to 270.
        angle = (angle % 360 + 360) % 360;
        handler.obtainMessage(1008, angle, 0).sendToTarget();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
