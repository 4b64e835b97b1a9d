package AlveLio;

/**
 * Qualifies the columns of column = column conditions with the sources of their statement.
 */
class ColumnQualifier implements NodeVisitor {
    private final NodeList<TableRef> sources;

    ColumnQualifier(NodeList<TableRef> sources) {
        this.sources = sources;
    }

    @Override
    public void visit(Condition condition) throws Exception {
        // The statement's sources serve both as the aliases and as the tables to match.
        new ReferenceRewriter(sources, sources).visit(condition);
    }

    /**
     * Sets the column's table to the source whose alias, else whose name, is the column's qualifier;
     * an unqualified column gets the only source. Otherwise the column is left as it is.
     */
    static void resolveColumn(ColumnRef column, NodeList<TableRef> sources, NodeList<TableRef> aliases) {
        TableRef qualifier = column.getTable();
        if (qualifier == null) {
            // With two or more sources, an unqualified column stays unresolved rather than
            // guessed.
            if (sources.size() == 1) {
                column.setTable(sources.get(0));
            }
            return;
        }
        // Aliases are tried before names, so an alias equal to another table's name wins.
        for (TableRef source : aliases) {
            if (StringHelper.equalsIgnoreCase(qualifier.getName(), source.getAlias())) {
                column.setTable(source);
                return;
            }
        }
        for (TableRef source : sources) {
            if (StringHelper.equalsIgnoreCase(qualifier.getName(), source.getName())
                    && (qualifier.getSchema() == null || StringHelper.equalsIgnoreCase(qualifier.getSchema(), source.getSchema()))) {
                column.setTable(source);
                return;
            }
        }
    }
}
