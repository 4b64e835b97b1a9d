/*
 * Callback contract for start, end, leveled message, warning, error, pause and resume log events.
 */
package AlveLio;

public interface LogSink
{
	void onStart(String message);
	void onEnd(String message);
	void onMessage(int level, String message);
	void onWarning(String message);
	void onError(String message);
	void onPause();
	void onResume();
}
