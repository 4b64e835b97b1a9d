/*
 * Holds a plan's name, table node, source node, predicate array and explain text, all fixed at
 * construction and returned as given; the operator argument becomes the source, and the predicate
 * array is handed out without copying.
 */
package AlveLio;

import AlveLio.QueryExecutor.PlanNode;

public class QueryPlanInfo
{
  private final PlanName name;

  private final PlanNode table;
  private final PlanNode source;
  private final Condition[] predicates;
  private final String explainPlan;

  public QueryPlanInfo(PlanName executionName, PlanNode table, PlanNode operator, Condition[] predicates, String explainPlan)
  {
    name = executionName;
    this.table = table;
    source = operator;
    this.predicates = predicates;
    this.explainPlan = explainPlan;
  }

  public String getExplainPlan()
  {
    return explainPlan;
  }

  public PlanName getName() {
    return name;
  }

  public PlanNode getTable() {
    return table;
  }

  public PlanNode getSource() {
    return source;
  }

  public Condition[] getPredicates()
  {
    return predicates;
  }
}
