package AlveLio;

import java.math.BigDecimal;

public class DecimalMaxFunction implements AggregateFunction
{
    @Override
    public String evaluate(final String[] dataTypes, final String[] columnNames) throws DriverException {
        BigDecimal decimalValue = BigDecimal.ZERO;
        for (int index = 0; index < dataTypes.length; ++index) {
            final BigDecimal currentValue = NumberFunctions.toDecimal(dataTypes[index], BigDecimal.ZERO);
            if (index == 0) {
                // The first value seeds the maximum so all-negative inputs are not capped at zero.
                decimalValue = currentValue;
            }
            else {
                decimalValue = decimalValue.max(currentValue);
            }
        }
        return NumberFunctions.toText(decimalValue);
    }
}
