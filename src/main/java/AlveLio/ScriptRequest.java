package AlveLio;

import java.io.OutputStream;

/** A script run: where its output goes and the settings of its writers. */
public class ScriptRequest {
  /** The output; null discards what is written. */
  public OutputStream outputStream;
  /**
   * Present by default, so writers can read layout and width without a null check.
   */
  public Settings settings = new Settings();

  public ScriptRequest(OutputStream outputStream) {
    this.outputStream = outputStream;
  }

  /** Writer settings: table layout and the column width as text (null keeps the default). */
  public static class Settings {
    public boolean tableLayout;
    /**
     * Kept as text; a writer has to parse it.
     */
    public String columnWidth;
  }
}
