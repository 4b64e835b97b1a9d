package AlveLio;

/**
 * Column type whose default precision is set to 5.
 */
public class DefaultPrecisionNumber extends ColumnType
{
    /**
     * Precision is set after the base constructor, so it replaces any value the base set.
     */
    public DefaultPrecisionNumber(Object host, Object md) {
        super(host, md);
        setPrecision(5);
    }
}
