/*
 * Returns the largest of the given values as decimal text, converting each through
 * NumberFunctions.toDecimal and formatting the result with NumberFunctions.toText.
 */
package AlveLio;

import java.math.BigDecimal;

public class DecimalMaxFunction implements AggregateFunction
{
    @Override
    public String evaluate(final String[] values, final String[] params) throws DriverException {
        BigDecimal decimalValue = BigDecimal.ZERO;
        for (int index = 0; index < values.length; ++index) {
            final BigDecimal currentValue = NumberFunctions.toDecimal(values[index], BigDecimal.ZERO);
            // The first value seeds the maximum, so all-negative inputs are not raised to zero; an
            // empty array returns zero.
            if (index == 0) {
                decimalValue = currentValue;
            }
            else {
                decimalValue = decimalValue.max(currentValue);
            }
        }
        return NumberFunctions.toText(decimalValue);
    }
}
