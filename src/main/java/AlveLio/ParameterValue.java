package AlveLio;

/** One bound parameter value: text, a number, a boolean, bytes or null. */
public class ParameterValue
{
  private final Object value;

  public ParameterValue(Object value)
  {
    this.value = value;
  }

  public Object getValue()
  {
    return value;
  }
}
