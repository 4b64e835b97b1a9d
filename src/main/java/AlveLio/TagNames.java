package AlveLio;

/** The names a tag answers to, e.g. "check", "rsb:check", "api:check". */
public class TagNames {
  private final String[] names;

  public TagNames(String... names) {
    this.names = names;
  }

  /** The name the node uses (matched case-insensitively), or null when it is none of them. */
  public String resolve(TagNode node) {
    // The first match in constructor order wins, and the listed spelling is returned, not the
    // node's; a null node name matches none.
    for (String name : names)
      if (name.equalsIgnoreCase(node.name))
        return name;
    return null;
  }
}
