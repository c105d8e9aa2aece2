/*
 * Writes info-level log lines, prefixing each caller tag with a fixed marker.
 */
package priratix.net.photoframe;

import android.util.Log;

public class myTempClass {
	static final String TAG = "photoframe----------------";
	
	public static void SetLog(String tag,String v){
		Log.i(TAG+tag, v);
	}
}
