package priratix.net.photoframe.https;

/**
 * Result of HttpUtil.sendHttpRequest; both methods are called on the request's background thread.
 */
public interface HttpCallbackListener {
	/**
	 * Gets the reply's body; a UI change has to be posted to the main thread.
	 */
	void onFinish(String response);

	/**
	 * Also gets an IOException "HTTP <code>" for a reply outside 2xx.
	 */
	void onError(Exception e);
}
