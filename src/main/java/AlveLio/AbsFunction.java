/*
 * Returns the absolute value of the input text parsed as a decimal, zero as fallback.
 */
package AlveLio;

import java.math.BigDecimal;

public class AbsFunction extends ScalarFunction
  implements TextFunction
{
  @Override
  public String evaluate(String value, String[] args)
    throws EngineException
  {
    return NumberFunctions.toText(NumberFunctions.toDecimal(value, BigDecimal.ZERO).abs());
  }
}
