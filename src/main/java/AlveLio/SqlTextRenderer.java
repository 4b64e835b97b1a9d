package AlveLio;

class SqlTextRenderer extends SqlRenderer {
  private AliasSettings context;

  /**
   * A copy is kept so later changes to the caller's options, or to DEFAULT, do not affect this
   * renderer.
   */
  public SqlTextRenderer(AliasSettings context) {
    if (context != null)
      this.context = context.copy();
    else
      this.context = AliasSettings.DEFAULT.copy();
  }

  @Override
  public String render(SqlNode parsedQuery) throws Exception {
    SqlWriter rs = SqlWriter.create(this);
    rs.setOptions(context);
    rs.append((QueryNode) parsedQuery);
    return rs.getText();
  }
}
