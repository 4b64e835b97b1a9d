package AlveLio;

/**
 * The if function is used to return a singular value based on the result
 * of an expression.
 */
public class IfFunction extends ValueFormatter implements ScriptFunction {

  /**
   * Evaluation method. Returns back the first parameter if bool_expr is 
   * true otherwise it returns the second parameter.
   *
   * @param evalValue The result of the expression
   * @param params Array of parameters. The first of the parameters will be the
   *               value to be returned if the boolean expression is true. The
   *               second parameter will be the value returned if the boolean
   *               is false.
   *
   * @return The result of the expression is the return value of this method.
   */
  public String evaluate(String evalValue, String[] params) throws ScriptException {
    // The "true" return value is the first parameter.
    // If not specified, then "true" is returned.
    String trueValue = (params != null && params.length > 0) ? params[0] : "true";

    // The "false" return value is the second parameter is available.
    // if not specified, then "false" is returned.
    String falseValue = (params != null && params.length > 1) ? params[1] : "false";

    // Null or empty input always gives the false value.
    if (!StringHelper.isNullOrEmpty(evalValue) && StringHelper.isTrue(evalValue))
      return trueValue;
    else
      return falseValue;
  }

}
