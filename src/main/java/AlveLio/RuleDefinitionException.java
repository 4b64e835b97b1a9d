package AlveLio;

/** A rule definition that cannot be used, with the alias and keyword it came from. */
public class RuleDefinitionException extends EngineException {
  private final String alias;
  private final KeywordDefinition keyword;

  /**
   * alias and keyword are only stored and returned; neither is checked, so either may be null.
   */
  public RuleDefinitionException(String alias, String message, KeywordDefinition keyword) {
    super(message);
    this.alias = alias;
    this.keyword = keyword;
  }

  public String getAlias() {
    return alias;
  }

  public KeywordDefinition getKeyword() {
    return keyword;
  }
}
