package AlveLio;

import java.util.ArrayList;

/**
 * Parameters in the order of their places in the SQL.
 */
public class ParameterList extends ArrayList<Parameter> {
    private static final long serialVersionUID = 1L;

    public ParameterList(int capacity) {
        super(capacity);
    }
}
