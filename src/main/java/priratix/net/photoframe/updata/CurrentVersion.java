/*
 * Reads the versionCode of this app's own package; a NameNotFoundException goes to the caller.
 */
package priratix.net.photoframe.updata;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

public class CurrentVersion {
	/**
	 * The versionCode of the installed app.
	 */
	public static int getVerCode(Context context) throws NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	}
}
