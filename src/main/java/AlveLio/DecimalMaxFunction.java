package AlveLio;

import java.math.BigDecimal;

public class DecimalMaxFunction implements rre
{
    @Override
    public String a(final String[] dataTypes, final String[] columnNames) throws ore {
        BigDecimal decimalValue = BigDecimal.ZERO;
        for (int index = 0; index < dataTypes.length; ++index) {
            final BigDecimal currentValue = zse.a(dataTypes[index], BigDecimal.ZERO);
            if (index == 0) {
                // The first value seeds the maximum so all-negative inputs are not capped at zero.
                decimalValue = currentValue;
            }
            else {
                decimalValue = decimalValue.max(currentValue);
            }
        }
        return zse.a(decimalValue);
    }
}
