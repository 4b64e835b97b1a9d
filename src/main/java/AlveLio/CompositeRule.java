/*
 * Turns a keyword definition into a rule whose children are ChildRule objects keyed by each
 * entry's process id. process brackets the work with enterRule and exitRule on the engine.
 * visitChildren evaluates every child into one new result map, links that map to the engine's
 * current result and adds it under the rule's label.
 */
package AlveLio;

import java.util.Enumeration;
import java.util.HashMap;

public class CompositeRule
  implements Rule
{
  static final AttributeDefinition ALIAS_RULE = new AttributeDefinition("alias", null, null, null);

  private String alias = null;

  private KeywordDefinition keyword = null;

  protected java.util.HashMap<String, ChildRule> children = new HashMap();

  protected String label = "";

  public CompositeRule(KeywordDefinition key)
    throws RuleDefinitionException
  {
    keyword = key;
    alias = ALIAS_RULE.getValue(keyword);
    label = RuleRegistry.getLabels().get(keyword.getName());
    try
    {
      Enumeration e = key.entries.elements();
      while (e.hasMoreElements())
      {
        KeywordEntry entry = (KeywordEntry)e.nextElement();
        String processID = entry.getProcessId();
        String keyID = entry.getKeyId();
        // A repeated process id replaces the earlier child, so the last entry wins.
        children.put(processID, new ChildRule(keyID, keyword));
      }
    } catch (EngineException e) {
      // alias is read before the try, so it is already set when the wrapped error is built.
      throw new RuleDefinitionException(alias, "Unable to parse keyword: " + e.getMessage(), keyword);
    }
  }

  @Override
  public void process(RuleEngine engine)
    throws EngineException
  {
    engine.setLocation(keyword.location);
    engine.enterRule(this);
    try
    {
      visitChildren(this, engine);
    } catch (EngineException e) {
      engine.ruleFailed(this, e);
      throw e;
    } finally {
      // Runs after ruleFailed on failure too, so each enterRule is paired with one exitRule.
      engine.exitRule(this);
    }
  }

  public static void visitChildren(CompositeRule root, RuleEngine engine)
    throws EngineException
  {
    ResultMap parentResult = engine.getCurrentResult();
    ResultMap result = engine.createResult();

    for (Enumeration e = StringHelper.keysOf(root.children); e.hasMoreElements(); )
    {
      String key = (String)e.nextElement();
      ChildRule childRule = root.children.get(key);

      result.put(key, childRule.evaluate(engine));
    }

    result.setParent(parentResult);
    engine.addResult(root.label, result, null, null, null);
  }
}
