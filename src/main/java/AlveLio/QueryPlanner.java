/*
 * Specializes query execution for planned statements. execute sends a single SELECT without UNION
 * down the direct path, running initialize first unless options are lazy, and hands every other
 * statement to the base executor. normalize rewrites column references of data statements using
 * column lists looked up from table hints. optimize expands asterisks, folds constant criteria and
 * sets status 2 for an always-false WHERE or LIMIT 0. buildResult fetches through a plan reused
 * while the SQL text stays the same.
 */
package AlveLio;

import java.util.Hashtable;

public class QueryPlanner extends QueryExecutor
{
  @Override
  public void execute()
    throws Exception
  {
    if ((statement.getSelect() != null) && (statement.getUnion() == null))
    {
      if (!options.isLazy())
      {
        initialize();
      }
      executeDirect();
    }
    else
    {
      super.execute();
    }
  }

  @Override
  protected void beforeExecute()
    throws Exception
  {
    // Lazy mode skips resolving tables here, as execute skips initialize.
    if (!options.isLazy())
    {
      resolveTables();
    }
  }

  @Override
  public void normalize()
    throws Exception
  {
    super.normalize();

    // Skipped in passthrough mode and for statements that are not SELECT, INSERT, UPDATE, DELETE,
    // UPSERT or MERGE.
    if ((!mode.isPassthrough()) && ((statement.getSelect() != null) || (statement.getInsert() != null) || (statement.getUpdate() != null) || (statement.getDelete() != null) || (statement.getUpsert() != null) || (statement.getMerge() != null)))
    {
      new StatementPreprocessor(context).apply(statement);

      PlanNode child = getRootNode();

      Hashtable updatedColumns = new Hashtable();
      // The loop only looks for any TableScanNode; once found, a fresh scan node resolves columns
      // for the hinted tables and the loop stops, with any failure ignored and columns gathered so
      // far kept.
      while (child != null) {
        if (!(child instanceof TableScanNode)) {
          child = child.getNext();
          continue;
        }
        try {
          TableScanNode tsn = new TableScanNode(context, null);

          HintList hints = ExpressionEvaluator.getColumnHints(statement.getTables());
          if (hints != null) {
            for (ColumnHint column : (HintList<ColumnHint>) hints) {
              ColumnInfo[] columns = tsn.resolveColumns(column.getCatalog(), column.getSchema(), column.getTableName(), null);
              if (columns != null) {
                // Keyed by table name alone, so a later hint for the same name replaces the
                // earlier column list.
                updatedColumns.put(column.getTableName(), new ColumnList(columns));
              }
            }
          }
        }
        catch (Exception localException)
        {
        }
        break;
      }

      // Runs even when no scan node was found, with an empty map.
      ColumnNormalizer normalizer = new ColumnNormalizer(context, updatedColumns);

      normalizer.apply(statement);
    }
  }

  @Override
  protected ExecutionResult postProcess(ExecutionResult previous)
    throws Exception
  {
    ExecutionResult next = super.postProcess(previous);

    context.getListener().onResultReady(source, statement, next);

    return next;
  }

  @Override
  protected ExecutionResult buildResult()
    throws Exception
  {
    int fetchDepth = getFetchDepth();

    PlanNode sn = getRootNode();

    // The cached plan is reused when a result exists and the SQL text matches exactly.
    if ((plan != null) && (lastResult != null) && (StringHelper.isEqual(plan.getRequest().getStatement().getSql(), statement.getSql()))) {
      return sn.fetch(plan, arguments, fetchDepth);
    }
    PlanRequest request = new PlanRequest(statement, getQueryOptions(), null, null);

    Hashtable parameters = new Hashtable();
    parameters.put("DataMetadata", getDataMetadata());

    request.setProperties(parameters);

    plan = createPlan(sn, request);

    return sn.fetch(plan, arguments, fetchDepth);
  }

  @Override
  public boolean optimize()
    throws Exception
  {
    boolean hasChanged = false;
    NodeList<TableRef> table = statement.getTables();

    prepareStatement(statement);

    // Expansion needs a named, non-virtual source, the ExpandAsteriskColumn option and a
    // non-passthrough mode.
    boolean expandColumns = (source != null) && (!StringHelper.isNullOrEmpty(source.getName())) && (!source.isVirtual()) && (context.getOption(EngineOption.ExpandAsteriskColumn, false)) && (!mode.isPassthrough());

    if (expandColumns)
    {
      SqlStatement expanded = AsteriskExpander.expand(statement, this);
      if (!expanded.equals(statement)) {
        hasChanged = true;
        updateStatement(expanded);
      }
    }

    boolean caseSensitive = StringHelper.equalsIgnoreCase("CaseSensitive", options.getProperty("QueryEngineMode"));

    if (canEvaluateCriteria(caseSensitive)) {
      SqlValue cri = ExpressionEvaluator.evaluate(statement.getSelect().getWhere(), caseSensitive);

      // A constant WHERE that is false sets status 2 and stays; a true one is dropped; a
      // non-boolean result changes nothing.
      if (cri.getKind() == ValueKind.BOOLEAN) {
        if (!cri.asBoolean(true)) {
          status = 2;
        } else {
          statement.getSelect().setWhere(null);
          updateStatement(statement);
          hasChanged = true;
        }
      }
    }

    // A LIMIT that cannot be read as an int yields -1 here and does not set the status.
    if ((statement.getSelect() != null) && (statement.getSelect().getLimit() != null) && (ExpressionEvaluator.evaluate(statement.getSelect().getLimit(), false).asInt(-1) == 0)) {
      status = 2;
    }

    // If the statement's table list is no longer the same object, tables are resolved again.
    if (table != statement.getTables()) {
      hasChanged = true;

      resolveTables();
    }

    // Non-short-circuit | so the base optimize runs even when this pass changed something.
    return hasChanged | super.optimize();
  }

  @Override
  public boolean canExecute()
  {
    boolean supportNoTableQuery = context.getOption(EngineOption.SupportNoTableQuery, false);

    // Without SupportNoTableQuery, a non-passthrough SELECT with no FROM or a dual-table FROM
    // cannot execute.
    if ((!mode.isPassthrough()) && (!supportNoTableQuery) && (statement.getSelect() != null) && ((statement.getSelect().getFrom() == null) || (ExpressionEvaluator.isDualTable(statement.getSelect().getFrom().getName()))))
    {
      return false;
    }

    return true;
  }

  private boolean canEvaluateCriteria(boolean caseSensitive)
  {
    if (!context.getOption(EngineOption.AllowEvaluateCriteria, true)) {
      return false;
    }

    SelectStatement select = statement.getSelect();

    if ((select == null) || (select.getWhere() == null))
    {
      return false;
    }

    // A correlated subquery in FROM blocks constant folding of the WHERE.
    if ((select.getFrom() != null) && (select.getFrom().getSelect() != null) && (select.getFrom().getSelect().isCorrelated()))
    {
      return false;
    }

    if (ExpressionEvaluator.isConstant(select.getWhere(), caseSensitive)) {
      return true;
    }
    return false;
  }
}
