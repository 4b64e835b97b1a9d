/*
 * Renders a parsed query into SQL text with a SqlWriter configured by alias settings.
 */
package AlveLio;

class SqlTextRenderer extends SqlRenderer {
  private AliasSettings context;

  public SqlTextRenderer(AliasSettings context) {
    // Keeps its own copy() of the given settings, or of AliasSettings.DEFAULT when null is passed.
    if (context != null)
      this.context = context.copy();
    else
      this.context = AliasSettings.DEFAULT.copy();
  }

  @Override
  public String render(SqlNode parsedQuery) throws Exception {
    SqlWriter writer = SqlWriter.create(this);
    writer.setOptions(context);
    // The cast means any SqlNode that is not a QueryNode fails with a ClassCastException.
    writer.append((QueryNode) parsedQuery);
    return writer.getText();
  }
}
