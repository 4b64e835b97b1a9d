/*
 * Subtype of ExpressionNode that declares no members of its own.
 */
package AlveLio;

public interface ExpressionMarker extends ExpressionNode {}
