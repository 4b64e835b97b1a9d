package AlveLio;

/** A rule that the rule engine runs. */
public interface Rule {
  /**
   * Failure is signalled by throwing EngineException.
   */
  void process(RuleEngine engine) throws EngineException;
}
