package AlveLio;

/** A script function that maps one text value to another. */
public interface TextFunction extends ScriptFunction {
}
