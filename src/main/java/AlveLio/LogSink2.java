package AlveLio;

/**
 * Log sink that adds labeled error, warning and info messages and raw byte messages.
 */
public interface LogSink2 extends LogSink {
	
	/**
	 * Error log message
	 */
	public void error(int label, String message); 

	/**
	 * Warning message
	 */
	public void warning(int label, String message); 

	/**
	 * Informational message
	 */
	public void info(int label, String message); 

	/**
	 * Error log message
	 */
	public void errorBytes(byte[] hexMessage); 

	/**
	 * Warning message
	 */
	public void warningBytes(byte[] hexMessage); 

}
