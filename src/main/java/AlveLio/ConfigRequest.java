package AlveLio;

/**
 * One configuration call: "Name" reads a setting, "Name=Value" sets it. Names match without
 * regard to case.
 */
class ConfigRequest {

	private final String name;
	private final String value;

	ConfigRequest(String setting) {
		// Split at the first '=', so "A=b=c" sets A to "b=c".
		int eq = setting.indexOf('=');
		name = (eq < 0 ? setting : setting.substring(0, eq)).trim();
		// No '=' means a read; "Name=" sets an empty value.
		value = eq < 0 ? null : setting.substring(eq + 1).trim();
	}

	String getName() {
		return name;
	}

	boolean is(String key) {
		return name.equalsIgnoreCase(key);
	}

	boolean isGet() {
		return value == null;
	}

	String getValue() {
		return value;
	}

	boolean getBooleanValue() {
		// Anything but "true", in any case, is false, including a read's null.
		return "true".equalsIgnoreCase(value);
	}
}
