package AlveLio;

/** A statement parameter's slot in a PrepareResult. */
public class ParameterInfo
{
}
