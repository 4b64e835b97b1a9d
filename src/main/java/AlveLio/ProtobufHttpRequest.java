/*
 * Sends a fixed protobuf body as an HTTP POST and gathers the reply through its own listener
 * callbacks. setConfig must be called before execute, which dereferences the config on every call.
 * Body data goes either into a StreamingInputStream or into a byte buffer, chosen once by the
 * streaming flag, and callers read it through the matching getter. Header callbacks record whether
 * the reply is binary and the cookie expiry that onCookie then uses. Errors other than a
 * configured timeout are rethrown with the server's reply attached where one can be read.
 */
package AlveLio;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class ProtobufHttpRequest implements HttpEventListener, ProtocolHandler {
	private StreamingInputStream responseStream = new StreamingInputStream();
	private ByteArrayOutputStream responseBuffer = new ByteArrayOutputStream();
	private byte[] requestBody;
	private boolean binaryResponse = false;
	private boolean useStreaming = false;
	private ConnectionConfig config = null;
	private boolean retryPending = false;
	private final Hashtable<String, String> headers;
	private final boolean syncStateOnRetry;
	private int timeout = 0;
	/**
	 * Expiry from the latest Set-Cookie Max-Age; the next onCookie uses and clears it, and it
	 * stays null when none was parsed.
	 */
	DateTimeValue cookieExpiry;

	public ProtobufHttpRequest(byte[] data, Hashtable<String, String> extraHeaders, boolean streaming, boolean syncOnRetry) {
		headers = extraHeaders;
		requestBody = data;
		useStreaming = streaming;
		syncStateOnRetry = syncOnRetry;
	}

	@Override
	public void execute() throws Exception {
		// A failed call sets retryPending, so the next execute starts from a fresh buffer, stream
		// and content type and a reset session before sending the same body again.
		if (retryPending) {
			responseBuffer = new ByteArrayOutputStream();
			responseStream = new StreamingInputStream();
			binaryResponse = false;
			ProtocolRequests.openConnection(config);
			if (syncStateOnRetry) {
				try {
					syncRemoteState(config.properties);
				} catch (Exception e) {
					config.properties.log(3, LogCategory.GENERAL, StringHelper.getMessage(e));
				}
			}
			retryPending = false;
			// After reconnecting, the schema is reapplied unless it is empty or equals
			// ApachePhoenix ignoring case.
			if (!StringHelper.isNullOrEmpty(config.schema) && !StringHelper.equalsIgnoreCase(config.schema, "ApachePhoenix"))
				ProtocolRequests.useSchema(config);
		}
		HttpPostRequest httppost = new HttpPostRequest(config.client, config.properties.getHttpSettings());
		// Zero sets no timeout on the request; a negative value fails the argument check.
		if (timeout != 0) {
			ArgumentChecks.require((timeout > 0), "timeout", "Timeout must be a positive integer.");
			httppost.setTimeout(timeout);
		}
		HttpCall call = new HttpCall(httppost);
		call.setListener(this);
		httppost.setContentType("application/x-protobuf");
		httppost.setUrl(config.buildUrl());
		if (config.persistCookies)
			for (HttpCookieEntry cookieEntry : config.pruneCookies())
				httppost.addCookie(cookieEntry.name, cookieEntry.value);
		addHeaders(httppost);
		call.setBody(requestBody);
		try {
			call.execute();
		} catch (EngineException ex) {
			// Timeouts are thrown before retryPending is set, so the next execute skips the reset.
			if (timeout > 0 && ErrorUtil.isTimeout(ex))
				throw ErrorUtil.convert(ex, ErrorTypes.Timeout.class);
			retryPending = true;
			// A binary reply is parsed as a server error; if valid, throwServerError reports it,
			// otherwise the original exception is rethrown.
			if (binaryResponse) {
				// As on the text path, the stream is finished before it is read to its end.
				if (useStreaming)
					responseStream.finish();
				AvaticaProtocol.ServerError resp = useStreaming ? AvaticaProtocol.ServerError.parse(StringHelper.readAllBytes(responseStream)) : AvaticaProtocol.ServerError.parse(responseBuffer.toByteArray());
				if (resp.isValid())
					ProtocolRequests.throwServerError(config, resp);
				throw ex;
			}
			String errorJson = StringHelper.getMessage(ex);
			// With a test file, only the request-mismatch message is reshaped; other errors pass
			// through unchanged.
			if (config.useHttpTestFile) {
				if (errorJson.contains("The submitted request text does not match the expected request text."))
					throwMismatch(errorJson);
				else
					throw ex;
			} else {
				String json = "";
				if (useStreaming) {
					// A streaming reply is read only when bytes are waiting; otherwise the
					// attached body text stays empty.
					if (responseStream.available() > 0) {
						responseStream.finish();
						json = StringHelper.toText(StringHelper.readAllBytes(responseStream));
					}
				} else {
					json = StringHelper.toText(responseBuffer.toByteArray());
				}
				throw ErrorUtil.withInfo(ex, new ErrorInfo(ErrorCategory.HTTP, 262149, StringHelper.combine(json, errorJson)));
			}
		} finally {
			call.close();
		}
	}

	/**
	 * Walks the node chain from the first node and syncs only the first RemoteMeta it meets.
	 */
	private static void syncRemoteState(BaseConnection props) throws Exception {
		for (PlanNode node = props.getFirstNode(); node != null; node = node.getNext()) {
			if (node instanceof RemoteMeta) {
				((RemoteMeta)node).syncState();
				break;
			}
		}
	}

	public void setConfig(ConnectionConfig config) {
		this.config = config;
	}

	/**
	 * Only keys starting with header:, in any case, become headers with the prefix cut; for
	 * example HEADER:Accept adds Accept, and a bare header: key is skipped.
	 */
	private void addHeaders(HttpPostRequest httpPost) {
		if (headers != null) {
			for (Enumeration<?> e = headers.keys(); e.hasMoreElements(); ) {
				String key = (String)e.nextElement();
				if (key.toLowerCase().startsWith("header:")) {
					String headerKey = key.substring("header:".length());
					if (!StringHelper.isNullOrEmpty(headerKey))
					httpPost.addHeader(headerKey, headers.get(key));
				}
			}
		}
	}

	private static void throwMismatch(String error) throws EngineException {
		// The error text must hold Submitted: followed later by a period, CRLF and Expected: ; 11
		// and 13 are those markers' lengths, so each slice starts right after its marker.
		int actualIndex = error.indexOf("Submitted: ");
		int expectedIndex = error.indexOf(".\r\nExpected: ");
		String actualText = error.substring(actualIndex + 11, expectedIndex);
		String expectedText = error.substring(expectedIndex + 13);
		throw ErrorUtil.createEngineError("\nExpected: \n{0}\nSubmitted: \n{1}", StringHelper.formatForDisplay(expectedText), StringHelper.formatForDisplay(actualText));
	}

	@Override
	public void onHeaderTableSize(int headerTableSize, String headerTable) {}

	@Override
	public void onIndexedHeader(String name, int index, String value) {}

	@Override
	public void onMaxFrameSize(int maxFrameSize, String frameSize) {}

	/**
	 * With streaming, GOAWAY finishes the response stream; the buffered mode needs no action.
	 */
	@Override
	public void onGoaway(int goawayLastStreamID) {
		if (useStreaming)
			responseStream.finish();
	}

	@Override
	public void onResetStream(int rstStreamID, String rstErrorCode) {}

	@Override
	public void onHeader(String name, String value) {
		// The case-sensitive octet-stream check decides whether a failure is parsed as a server
		// error.
		if (StringHelper.equalsIgnoreCase(name, "Content-Type")) {
			binaryResponse = value.contains("octet-stream");
		} else if (StringHelper.equalsIgnoreCase(name, "Set-Cookie")) {
			cookieExpiry = parseMaxAge(value);
		}
	}

	/**
	 * Splits the cookie on semicolons and, for a Max-Age segment, returns now plus that many
	 * seconds, e.g. Max-Age=60 gives now plus 60 s; a negative age becomes Integer.MAX_VALUE
	 * seconds, an unparsable one is ignored, and a later valid segment wins.
	 */
	private DateTimeValue parseMaxAge(String cookieStr) {
		DateTimeValue expiry = null;
		String[] args = StringHelper.split(cookieStr, ";");
		for (String s : args) {
			if (StringHelper.startsWith(s, "Max-Age=", true)) {
				s = StringHelper.split(s, "=")[1];
				try {
					int i = StringHelper.toInt(s);
					if (i < 0)
						i = Integer.MAX_VALUE;
					expiry = DateTimeValue.now();
					expiry.addSeconds(i);
				} catch (Exception exception) {}
			}
		}
		return expiry;
	}

	@Override
	public void onStatus(int statusCode, String streamID, String status) {}

	@Override
	public void onOptionsCacheResponse(String optionsCacheRespError, boolean[] optionsCacheRespCompleted) {}

	@Override
	public void onCookie(String name, String value, String expires, String path, String domain, boolean secure) {
		if (config.persistCookies) {
			// Expires is used only when no Max-Age expiry was recorded, so Max-Age takes
			// precedence.
			if (cookieExpiry == null && expires != null) {
				try {
					cookieExpiry = DateTimeValue.parse(expires);
				} catch (Exception e) {}
			}
			HttpCookieEntry cookieEntry = new HttpCookieEntry(name, value, cookieExpiry, path, domain, secure);
			// Cleared so one cookie's expiry does not carry over to the next.
			cookieExpiry = null;
			config.addCookie(cookieEntry);
		}
	}

	@Override
	public void onCertificate(byte[] certificate, String certificateHost, String certificateExpires, String certificateOrigin, boolean[] certificateCheckExistence) {}

	@Override
	public void onMessage(String message) {}

	@Override
	public void onStreamClosed(int streamID) {}

	@Override
	public void onPriority(String streamIDExclusiveBit, int dependentStreamId, String streamIDWeight) {}

	@Override
	public void onData(int streamID, long streamSpecificInt, int streamSpecificBitSet, byte[] body) {
		// Only data on stream 1 is kept; bodies on other streams are dropped.
		if (streamID == 1) {
			if (useStreaming) {
				responseStream.append(body);
			} else {
				responseBuffer.write(body, 0, body.length);
			}
		}
	}

	public InputStream getResponseStream() {
		return responseStream;
	}

	public byte[] getResponseBytes() {
		return responseBuffer.toByteArray();
	}

	@Override
	public List<ResultSetInfo> getResults() throws Exception {
		// Always null; replies are read through getResponseStream or getResponseBytes.
		return null;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
