/*
 * Forwards debug messages to the Android log at debug level.
 */
package com.telrafen.destroy;

import android.util.Log;

public class Debug {
	public static void d(String tag, String msg){
		Log.d(tag, msg);
	}
}
