package AlveLio;

/**
 * What a RESET statement names, such as CREDENTIALS, and whether it is global or local.
 */
public class ResetTarget {
    private final String name;
    /**
     * Independent flags: nothing here stops both from being true or both false.
     */
    private final boolean global;
    private final boolean local;

    public ResetTarget(String name, boolean global, boolean local) {
        this.name = name;
        this.global = global;
        this.local = local;
    }

    public String getName() {
        return this.name;
    }

    public boolean isGlobal() {
        return this.global;
    }

    public boolean isLocal() {
        return this.local;
    }
}
