package priratix.net.photoframe.updata;

import com.alibaba.sdk.android.oss.common.utils.IOUtils;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the update server's version description.
 */
public class GetUpdateInfo {
	/**
	 * Returns the body of a GET of url, read as UTF-8.
	 */
	public static String getUpdataVerJSON(String url) throws Exception {
		// Blocks for up to 8 s to connect and 8 s to read, so callers must stay off the main
		// thread.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(8000);
		conn.setReadTimeout(8000);
		try {
			// A status of 400 or more makes getInputStream throw, so only successful replies
			// return a body.
			return IOUtils.readStreamAsString(conn.getInputStream(), "utf-8");
		} finally {
			conn.disconnect();
		}
	}
}
