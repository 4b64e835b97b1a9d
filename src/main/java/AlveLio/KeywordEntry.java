package AlveLio;

/** One entry of a keyword: the name its result is stored under and the input key it reads. */
public class KeywordEntry {
  private final String processId;
  private final String keyId;

  /**
   * Both ids are kept as given and cannot change afterwards.
   */
  public KeywordEntry(String processId, String keyId) {
    this.processId = processId;
    this.keyId = keyId;
  }

  public String getProcessId() {
    return processId;
  }

  public String getKeyId() {
    return keyId;
  }
}
