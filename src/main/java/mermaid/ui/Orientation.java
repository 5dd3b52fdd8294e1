/*
 * Turns accelerometer readings into two tilt values, pitch and head, each averaged over the last
 * four samples, clamped and scaled to the range -1 to 1. OnResume registers a new listener and
 * stores the orientation mode, and onPause unregisters it. The game reads the results through the
 * static getters. All the state is static and shared by the current listener.
 */
package mermaid.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;

import com.telrafen.destroy.Config;

public class Orientation
	implements SensorEventListener
{
    private     static Orientation listener = null; 
    private     static int orientation;
	private     static final float pi = 3.1415926535897932384f;

    private     static int count;
    private     static float[] pitch = new float[4];
    private     static float[] head = new float[4];
    private     static float mean_pitch;
    private     static float mean_head;
    private     static float pitch_min = -0.5f * pi;
    private     static float pitch_max = 0f;
    private     static final float pitch_range =  pitch_max - pitch_min;
    private     static final float head_min = (-1f / 6f) * pi;
    private     static final float head_max = (1f / 6f) * pi;
    private     static final float head_range = head_max - head_min;
    
    public static void updateCalibration()
    {
        // Shifts both bounds by the same neutral angle, so pitch_range, computed from the initial
        // bounds, stays a quarter turn.
        pitch_min = (-0.5f * pi)  + Config.neutral;
        pitch_max = (0f)  + Config.neutral;
    }
    
    public static void onResume(Context context, int orientation) 
	{
	    listener = new Orientation();
        SensorManager sensor_manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensor_manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensor_manager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);
	    Orientation.orientation = orientation;
    }
  
    public static void onPause(Context context)
    {
        SensorManager sensor_manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor_manager.unregisterListener(listener);
        listener = null;
    }

    public void onSensorChanged(SensorEvent event)
    {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) { return; }

        float pitch2;
        float head2;
        float v = Matrix.length(event.values[0], event.values[1], event.values[2]);
        // Avoids dividing by zero when the vector length is tiny.
        if (Math.abs(v) < 0.000001f) { v = 0.01f; }
        
        if (count > 3) { count = 0; }
        
		// Mode 0 uses the y axis for pitch and the x axis for head; any other value swaps the axes
		// and changes the signs.
		if (orientation == 0)
		{
		    // The asin of a component over the vector length gives that axis's tilt in radians,
		    // between -pi/2 and pi/2.
		    pitch2 = (float)Math.asin(-event.values[1] / v);
		    head2 = (float)Math.asin(event.values[0] / v);
		}
		else
		{
		    pitch2 = (float)Math.asin(-event.values[0] / v);
		    head2 = (float)Math.asin(-event.values[1] / v);
		}

	    // Count is advanced before storing and wraps from 3 to 0, so the four slots form a ring
	    // that holds the latest samples.
	    count++;
        if (count > 3) { count = 0; }
        
	    pitch[count] = pitch2;
	    head[count] = head2;

	    // Until four samples have arrived, the unfilled slots hold zero and pull the mean toward
	    // zero.
	    mean_pitch = (pitch[0] + pitch[1] + pitch[2] + pitch[3]) / 4.0f;
	    if (mean_pitch < pitch_min) { mean_pitch = pitch_min; }
	    else if (mean_pitch > pitch_max) { mean_pitch = pitch_max; }
        // Maps the clamped mean to the range -1 to 1: with the default bounds, -pi/4 gives 0 and 0
        // gives 1.
        mean_pitch = (mean_pitch - pitch_min) / pitch_range * 2f - 1f;

	    mean_head = (head[0] + head[1] + head[2] + head[3]) / 4.0f;
	    if (mean_head < head_min) { mean_head = head_min; }
	    else if (mean_head > head_max) { mean_head = head_max; }
	    // Head is first clamped to plus or minus pi/6, so a tilt of pi/12 maps to 0.5.
	    mean_head = (mean_head - head_min) / head_range * 2f - 1f;
    }
    
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }
    
    public static float getPitch2() { return mean_pitch; }
    public static float getHead2() { return mean_head; }

}
