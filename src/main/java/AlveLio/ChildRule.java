package AlveLio;

/** Reads one input value of the rule engine by key. */
public class ChildRule {
  private final String keyId;

  public ChildRule(String keyId, KeywordDefinition keyword) throws EngineException {
    // Checked when the rule is built, so an entry without a key fails before any evaluation.
    if (StringHelper.isNullOrEmpty(keyId))
      throw new EngineException("An entry of keyword " + keyword.getName() + " has no key.");
    this.keyId = keyId;
  }

  /** The input value under the key; a missing value is an error. */
  public Object evaluate(RuleEngine engine) throws EngineException {
    Object value = engine.input.get(keyId);
    // A null stored under the key counts as missing too.
    if (value == null)
      throw new EngineException("No input value for key " + keyId + ".");
    return value;
  }
}
