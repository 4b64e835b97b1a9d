package AlveLio;

/**
 * Marks a class as a script function that a template engine may register and call, either as a
 * formatter ({@link ValueFormatter}) or with an argument list ({@link MultiArgFunction}).
 */
public interface ScriptFunction {
}
