package AlveLio;

import java.util.ArrayList;

/**
 * The items an execution context holds.
 */
public class ItemList<T> extends ArrayList<T> {
}
