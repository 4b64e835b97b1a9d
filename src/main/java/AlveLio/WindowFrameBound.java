/*
 * Lists the kinds of bound a window frame can have.
 */
package AlveLio;

public enum WindowFrameBound {
  UNBOUNDED_PRECEDING, UNBOUNDED_FOLLOWING, CURRENT_ROW, PRECEDING, FOLLOWING
}
