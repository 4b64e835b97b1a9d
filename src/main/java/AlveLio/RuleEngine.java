package AlveLio;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The state rules run against: the input values, the rules entered, and the results added by
 * label. It is the plain base a host's rule engine hands to the rules; it runs no rules itself.
 */
public class RuleEngine {
  /** The input values by key. */
  public Map<String, Object> input = new HashMap<>();
  /** The results by label, in the order added. */
  public Map<String, ResultMap> results = new LinkedHashMap<>();
  /** The failures reported by rules. */
  public List<EngineException> failures = new ArrayList<>();
  /**
   * Used as a stack: push adds at the front, so iteration gives the innermost rule first.
   */
  private final Deque<Rule> running = new ArrayDeque<>();
  private ResultMap current;
  private Object location;

  public void setLocation(Object location) {
    this.location = location;
  }

  public Object getLocation() {
    return location;
  }

  public void enterRule(Rule rule) {
    running.push(rule);
  }

  public void exitRule(Rule rule) {
    // Removes the first occurrence from the front, that is the latest entry of this rule; a rule
    // never entered is ignored.
    running.remove(rule);
  }

  /** The rules entered and not yet left, innermost first. */
  public Deque<Rule> getRunningRules() {
    // The live deque, not a copy; changes made through it change the engine's state.
    return running;
  }

  public void ruleFailed(Rule rule, EngineException e) {
    // Only the exception is kept, in report order; the rule is not recorded.
    failures.add(e);
  }

  /** The result added last, or null. */
  public ResultMap getCurrentResult() {
    return current;
  }

  public ResultMap createResult() {
    // The new result has no parent and is not stored until addResult is called.
    return new ResultMap();
  }

  /** Stores the result under the label and makes it the current one. */
  public void addResult(String label, ResultMap result, Object source, Object format, Object options) {
    // A repeated label replaces the earlier result but keeps that label's original position in the
    // order.
    results.put(label, result);
    current = result;
  }
}
