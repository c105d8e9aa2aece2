/*
 * A process-wide singleton created on first use with the first context passed to it. getFastServer
 * posts the session's id and token to the oss/list path. In HttpUtil's callback thread it reads
 * STATE and DATA, then times one GET per endpoint in turn. The smallest non-negative time wins and
 * is written to the static MyApplication fields. Nothing is written when the state is not SUCCESS,
 * the list is empty or every timing fails. Errors are only logged.
 */
package priratix.net.photoframe.https;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;

import priratix.net.photoframe.MyApplication;
import priratix.net.photoframe.jsonframe.OssDataInfo;
import priratix.net.photoframe.myTempClass;

/**
 * Picks the OSS bucket to upload to: asks the server for its buckets, times one request to each
 * endpoint and keeps the fastest in MyApplication.BUCKETNAME and MyApplication.Endpoint.
 */
public class AliOSSBucketUtil {
	private static final String TAG = "AliOSSBucketUtil";
	private static AliOSSBucketUtil instance;
	private Context mContext;

	private AliOSSBucketUtil(Context context) {
		mContext = context;
	}

	/**
	 * synchronized so two threads cannot each create an instance; contexts passed on later calls
	 * are ignored.
	 */
	public static synchronized AliOSSBucketUtil getInstance(Context context) {
		if (instance == null) {
			instance = new AliOSSBucketUtil(context);
		}
		return instance;
	}

	public void getFastServer() {
		String HttpUrl = HttpUtil.ServerHttp + HttpUtil.Http_GetOssList;
		// The key is a single-quoted JSON-like text built by concatenation and sent as the form
		// body as it is.
		String data = "key={'uniqueId':'" + MyApplication.UNIQUE_ID + "', 'loginToken':'" + MyApplication.LOGIN_TOKEN + "'}";
		HttpUtil.sendHttpRequest(mContext, HttpUrl, "POST", data, new HttpCallbackListener() {
			@Override
			public void onFinish(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// A missing STATE makes getString throw, which the catch below logs.
					if (!json.getString("STATE").equalsIgnoreCase("SUCCESS")) {
						return;
					}
					JSONArray list = json.getJSONArray("DATA");
					OssDataInfo fastest = null;
					for (int i = 0; i < list.length(); i++) {
						OssDataInfo info = new OssDataInfo();
						info.bucketName = list.getJSONObject(i).getString("bucketName");
						info.endpoint = list.getJSONObject(i).getString("endpoint");
						// The timing blocks this thread; with 5 s connect and 5 s read limits,
						// three unreachable endpoints can take up to 30 s in all.
						info.RequestTime = timeRequest(info.endpoint);
						// Times of 120, -1 and 80 ms first keep 120, skip the failure, then keep
						// 80; on a tie the earlier endpoint stays.
						if (info.RequestTime >= 0 && (fastest == null || info.RequestTime < fastest.RequestTime)) {
							fastest = info;
						}
					}
					if (fastest != null) {
						MyApplication.BUCKETNAME = fastest.bucketName;
						MyApplication.Endpoint = fastest.endpoint;
						myTempClass.SetLog(TAG, "fastest endpoint=" + fastest.endpoint);
					}
				} catch (Exception e) {
					myTempClass.SetLog(TAG, "oss list error");
				}
			}

			@Override
			public void onError(Exception e) {
				myTempClass.SetLog(TAG, "oss list error");
			}
		});
	}

	/**
	 * Milliseconds one GET of the endpoint takes, or -1 when it fails.
	 */
	private long timeRequest(String endpoint) {
		// Measures wall-clock time up to the response headers, including the connect; no body is
		// read.
		long start = System.currentTimeMillis();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(endpoint).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			// Any status code counts as an answer; only an exception gives -1.
			conn.getResponseCode();
			conn.disconnect();
			return System.currentTimeMillis() - start;
		} catch (Exception e) {
			return -1;
		}
	}
}
