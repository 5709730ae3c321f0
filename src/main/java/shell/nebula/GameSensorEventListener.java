/*
 * Forwards gyroscope and accelerometer readings to native code on the GL thread. The constructor
 * looks up both default sensors, and registerSensor and unRegisterSensor attach and detach this
 * listener, with the registered flag turning repeated calls into no-ops. Gyroscope samples are
 * scaled by GameContext.ORIENTATION and always forwarded, while accelerometer samples are
 * forwarded only when they pass a shake test.
 */
package shell.nebula;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import shell.GameContext;
import shell.nebula.opengles.NebulaGameGLSurfaceView;

public class GameSensorEventListener implements SensorEventListener {

	private SensorManager sensorManager;
	private Sensor sensorAccelerometer;
	private Sensor sensorGyroscope;

	private boolean registered;

	private static final float NS2S = 1.0f / 1000000000.0f;

	public GameSensorEventListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

		sensorAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorGyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// check the sensor type
		switch (event.sensor.getType()) {
		case Sensor.TYPE_GYROSCOPE:
			// All three axes are multiplied by the same GameContext.ORIENTATION factor and copied
			// into final locals for the GL-thread runnable.
			final float gx = GameContext.ORIENTATION * event.values[0];
			final float gy = GameContext.ORIENTATION * event.values[1];
			final float gz = GameContext.ORIENTATION * event.values[2];
			NebulaGameGLSurfaceView.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					gyroDataUpdate(gx, gy, gz);
				}
			});
			break;
		case Sensor.TYPE_ACCELEROMETER:
			final float x = event.values[0];
			final float y = event.values[1];
			final float z = event.values[2];

			// squared magnitude minus gravity squared
			float shake = (float) Math.sqrt(x*x + y*y + (z*z - 9.8*9.8));
			float shakeThreshold =  3.0f;
			if(shake > shakeThreshold){
				NebulaGameGLSurfaceView.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						acceleratorDataUpdate(x, y, z);
					}
				});
			}
			break;
		default:
			break;
		}
	}

	public void registerSensor() {
		if (!registered && sensorManager != null) {
			// Both sensors are registered at the SENSOR_DELAY_GAME rate.
			sensorManager.registerListener(this, sensorGyroscope, SensorManager.SENSOR_DELAY_GAME);
			sensorManager.registerListener(this, sensorAccelerometer, SensorManager.SENSOR_DELAY_GAME);
			registered = true;
		}
	}

	public void unRegisterSensor() {
		if (registered && sensorManager != null) {
			// Removes this listener from every sensor in one call.
			sensorManager.unregisterListener(this);
			registered = false;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	public static native void gyroDataUpdate(float gx, float gy, float gz);
    public static native void acceleratorDataUpdate(float x, float y, float z);
}
