package AlveLio;

import java.util.Vector;

/** An element of a parsed template, e.g. {@code <rsb:check attr="name">}, with its attributes in source order. */
public class TagNode {
  /**
   * Public and mutable; attributes starts empty.
   */
  public String name;
  public Vector<TagAttribute> attributes = new Vector<>();

  public TagNode(String name) {
    this.name = name;
  }
}
