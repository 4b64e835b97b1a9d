package AlveLio;

import java.util.Map;

/** What a statement runs: its parsed command, its options and its named string parameters. */
public class StatementDescriptor
{
  private final SqlCommand command;
  private final int options;
  private final Map<String, String> parameters;
  private final Integer timeout;

  public StatementDescriptor(SqlCommand command, int options)
  {
    this(command, options, null, null);
  }

  public StatementDescriptor(SqlCommand command, int options, Map<String, String> parameters, Integer timeout)
  {
    this.command = command;
    this.options = options;
    this.parameters = parameters;
    this.timeout = timeout;
  }

  public SqlCommand getCommand() { return command; }
  public int getOptions() { return options; }
  public Map<String, String> getParameters() { return parameters; }
  public Integer getTimeout() { return timeout; }
}
