/*
 * Holds a call's name and argument list. A null list becomes an empty NodeList, so getArguments
 * and childNodes never meet null, and childNodes adds the arguments to the nodes that super
 * returns.
 */
package AlveLio;

import java.util.List;

/**
 * A function call name(arguments).
 */
public class FunctionCall extends Expression {
    private final String name;
    private final NodeList arguments;

    public FunctionCall(String name, NodeList arguments) {
        this.name = name;
        this.arguments = arguments == null ? new NodeList() : arguments;
    }

    public String getName() {
        return name;
    }

    public NodeList getArguments() {
        return arguments;
    }

    @Override
    public List<SqlNode> childNodes() {
        List<SqlNode> list = super.childNodes();
        addNodes(list, arguments);
        return list;
    }
}
