package AlveLio;

/**
 * The name of an execution plan.
 */
public class PlanName {
}
