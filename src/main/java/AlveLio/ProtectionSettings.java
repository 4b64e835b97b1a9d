package AlveLio;

/**
 * Settings for ProtectedFileIO: protected files are written and read only in private mode;
 * level 0 uses the basic key, level 1 the strong key.
 */
public class ProtectionSettings {

	public boolean privateMode;
	public String basicKey;
	public String strongKey;
}
