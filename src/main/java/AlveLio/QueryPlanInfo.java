package AlveLio;

/**
 * Immutable holder of a plan's name, table, source operator, predicates and explain text; the
 * predicate array is returned as stored.
 */
public class QueryPlanInfo
{
  private final PlanName name;

  private final PlanOperator table;
  private final PlanOperator source;
  private final PlanPredicate[] target;
  private final String explainPlan;

  public QueryPlanInfo(PlanName executionName, PlanOperator table, PlanOperator operator, PlanPredicate[] predicates, String explainPlan)
  {
    name = executionName;
    this.table = table;
    source = operator;
    target = predicates;
    this.explainPlan = explainPlan;
  }

  public String getExplainPlan()
  {
    return explainPlan;
  }

  public PlanName getName() {
    return name;
  }

  public PlanOperator getTable() {
    return table;
  }

  public PlanOperator getSource() {
    return source;
  }

  public PlanPredicate[] getTarget()
  {
    return target;
  }
}
