package priratix.net.photoframe.https;

import android.content.Context;

import com.alibaba.sdk.android.oss.common.utils.IOUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * Addresses of the frame cloud and the one way the app talks to it. The server address is a
 * setting: the system property "photoframe.server", by default a server on this machine.
 */
public class HttpUtil {
	/**
	 * Read once when the class loads; setting the property later changes nothing, and the two full
	 * addresses below are fixed then too. The value must end with "/" since paths are appended to
	 * it directly.
	 */
	public static final String ServerHttp = System.getProperty("photoframe.server", "http://localhost:8765/");

	/**
	 * The paths below are relative and callers prepend ServerHttp.
	 */
	public static final String Http_LoginSignID = "user/login";
	public static final String Http_LoginRegister = "user/register";
	public static final String Http_LoginResetPassword = "user/resetPassword";
	public static final String Http_GetPhotoFrameList = "frame/list";
	public static final String Http_AddPhotoFrame = "frame/add";
	public static final String Http_DelPhotoDevice = "frame/delete";
	public static final String Http_EditNiceName = "user/editNickname";
	public static final String Http_EditPassWord = "user/editPassword";
	public static final String Http_ExitUserLogin = "user/logout";
	public static final String Http_StamplePublish_finish = "push/publish";
	public static final String Http_GetOssList = "oss/list";

	/** Full address: answers the STS token for the OSS client with a GET. */
	public static final String Http_GetToAccessKey = ServerHttp + "sts/token";
	/** Full address of the page that pays a frame's data flow; fill in uniqueId and uniqueNum. */
	public static final String Http_Underfed_To_Pay = ServerHttp + "pay/flow?uniqueId=%s&uniqueNum=%s";

	/**
	 * Sends the request on a new thread and calls the listener there: onFinish with the body of a
	 * 2xx reply, onError otherwise. A POST sends data as a form body, as it is.
	 */
	public static void sendHttpRequest(Context context, final String address, final String method,
			final String data, final HttpCallbackListener listener) {
		// Each call starts its own thread, with no pool or queue.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(address).openConnection();
					connection.setRequestMethod(method);
					connection.setConnectTimeout(8000);
					connection.setReadTimeout(8000);
					// data is used only for POST; a POST with null data sends no body.
					if (data != null && "POST".equalsIgnoreCase(method)) {
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
						OutputStream out = connection.getOutputStream();
						// The bytes go out as given; no URL encoding is done here.
						out.write(data.getBytes("utf-8"));
						out.close();
					}
					int code = connection.getResponseCode();
					// A 204 reaches onFinish; a 404 or 500 reaches onError as "HTTP 404" or "HTTP
					// 500".
					if (code < 200 || code > 299) {
						throw new IOException("HTTP " + code);
					}
					String response = IOUtils.readStreamAsString(connection.getInputStream(), "utf-8");
					if (listener != null) {
						listener.onFinish(response);
					}
				} catch (Exception e) {
					if (listener != null) {
						listener.onError(e);
					}
				} finally {
					if (connection != null) {
						// disconnect runs only after the listener has returned.
						connection.disconnect();
					}
				}
			}
		}).start();
	}

	/**
	 * Whether the frame cloud's host answers: a short TCP connect to the server address.
	 */
	public static boolean checkConnByPing() {
		try {
			URL url = new URL(ServerHttp);
			Socket socket = new Socket();
			// With no port in the address, the scheme's default is used (80 for http, 443 for
			// https). Only a TCP connect is tried, for at most 3 s. On the main thread Android
			// throws NetworkOnMainThreadException, which the catch turns into false.
			socket.connect(new InetSocketAddress(url.getHost(), url.getPort() < 0 ? url.getDefaultPort() : url.getPort()), 3000);
			socket.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
