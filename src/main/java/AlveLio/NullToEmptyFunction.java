/*
 * Returns an empty string for a null or empty value, otherwise passes the value through
 * StringHelper.normalize.
 */
package AlveLio;

public class NullToEmptyFunction extends ValueFormatter implements ScriptFunction {
  public String evaluate(java.lang.String val, String[] params) throws ScriptException {
    if(StringHelper.isNullOrEmpty(val))
      return "";
    else 
      return StringHelper.normalize(val);
  }
}
