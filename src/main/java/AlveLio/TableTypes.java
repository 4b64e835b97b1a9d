package AlveLio;

/** Table types of a Phoenix server. */
public class TableTypes
{
  /** The types a table listing asks for when the caller gives none. */
  public static final String[] DEFAULT_TYPES = {"TABLE", "SYSTEM TABLE", "VIEW"};
}
