package AlveLio;

/** What preparing a statement gives: the result's metadata (null when unknown) and one slot per parameter. */
public class PrepareResult
{
  public final ResultMetadata metadata;
  public final ParameterInfo[] parameters;

  public PrepareResult(ResultMetadata metadata, ParameterInfo[] parameters)
  {
    this.metadata = metadata;
    this.parameters = parameters;
  }
}
