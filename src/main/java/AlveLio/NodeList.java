package AlveLio;

import java.util.ArrayList;

/**
 * An ordered list of nodes (select items, sources, arguments, ...).
 */
public class NodeList<T> extends ArrayList<T> {
}
