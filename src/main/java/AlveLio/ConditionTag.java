package AlveLio;

import java.util.Vector;

/**
 * Base of the template tags whose children run only when a condition holds; the runner calls
 * {@link #test(EvaluationContext)}.
 */
public abstract class ConditionTag {
  protected TagNode node;
  protected String compareValue;
  /** The name of the attribute that is checked. */
  protected Expression attrExpression;
  /** The name of the item that holds the attribute; null for the current item. */
  protected Expression itemExpression;
  protected String action;
  protected String operation;

  protected abstract boolean test(EvaluationContext ctx) throws AppException;

  public String getTagName() {
    return node.name;
  }

  /** The "hasvalue" check: the attribute of the item has a first value that is not empty. */
  static boolean check(ConditionTag tag, EvaluationContext ctx) throws AppException {
    // Without an item expression the current item is used; a name with no item makes the check
    // false.
    DataItem item = tag.itemExpression == null ? ctx.current : ctx.items.get(tag.itemExpression.evaluate(ctx));
    Vector<String> values = item == null ? null : item.getValues(tag.attrExpression.evaluate(ctx), true);
    // Only the first value counts: ["", "x"] fails, ["x", ""] passes.
    return values != null && !values.isEmpty() && !StringHelper.isNullOrEmpty(values.get(0));
  }

  /** A template expression: text in which each [name] stands for the current item's value of name. */
  public static class Expression {
    private final String text;
    private final TagNode node;

    public Expression(String text, TagNode node) {
      this.text = text;
      this.node = node;
    }

    public String evaluate(EvaluationContext ctx) throws AppException {
      StringBuilder sb = new StringBuilder();
      int pos = 0;
      int open;
      while ((open = text.indexOf('[', pos)) >= 0) {
        // The first ']' after '[' closes it, so "[a[b]" names "a[b".
        int close = text.indexOf(']', open);
        if (close < 0)
          throw new TagException(node.name, "Missing ']' in expression " + text + ".", node);
        sb.append(text, pos, open);
        // Names are trimmed; no current item or no value adds nothing. Example: "id-[ n ]" with n
        // = 7 gives "id-7".
        Vector<String> values = ctx.current == null ? null : ctx.current.getValues(text.substring(open + 1, close).trim(), true);
        if (values != null && !values.isEmpty())
          sb.append(values.get(0));
        pos = close + 1;
      }
      // Text after the last ']' is kept as written.
      return sb.append(text.substring(pos)).toString();
    }
  }
}
