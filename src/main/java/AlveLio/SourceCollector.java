package AlveLio;

/**
 * Adds every source (table reference) of a statement that the filter accepts to a list.
 */
class SourceCollector implements NodeVisitor {
    /**
     * The caller's list is filled in place.
     */
    private final NodeList<TableRef> sources;
    private final CollectorFilter filter;

    SourceCollector(NodeList<TableRef> sources, CollectorFilter filter) {
        this.sources = sources;
        this.filter = filter;
    }

    @Override
    public void visit(TableRef source) {
        // Rejected sources are skipped; a source is added once for each time it is visited,
        // duplicates included.
        if (filter.accept(source)) {
            sources.add(source);
        }
    }
}
