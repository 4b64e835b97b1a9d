package AlveLio;

/**
 * Receives the events of one HTTP exchange: status, headers, cookies and the body data (stream 1
 * for HTTP/1.1); the frame-level events are HTTP/2's and may never come.
 */
public interface HttpEventListener
{
	void onHeaderTableSize(int headerTableSize, String headerTable);

	void onIndexedHeader(String name, int index, String value);

	void onMaxFrameSize(int maxFrameSize, String frameSize);

	/** The server ends the exchange; no more data follows. */
	void onGoaway(int goawayLastStreamID);

	void onResetStream(int rstStreamID, String rstErrorCode);

	void onHeader(String name, String value);

	/**
	 * HttpCall passes "1" as streamID and the status code again as text.
	 */
	void onStatus(int statusCode, String streamID, String status);

	void onOptionsCacheResponse(String optionsCacheRespError, boolean[] optionsCacheRespCompleted);

	/** One Set-Cookie header: expires is the raw Expires attribute, or null. */
	void onCookie(String name, String value, String expires, String path, String domain, boolean secure);

	void onCertificate(byte[] certificate, String certificateHost, String certificateExpires, String certificateOrigin, boolean[] certificateCheckExistence);

	void onMessage(String message);

	void onStreamClosed(int streamID);

	void onPriority(String streamIDExclusiveBit, int dependentStreamId, String streamIDWeight);

	/**
	 * HttpCall sends the whole body in one call on stream 1, with both stream-specific values 0.
	 */
	void onData(int streamID, long streamSpecificInt, int streamSpecificBitSet, byte[] body);
}
