package AlveLio;

/**
 * Two values and a flag word.
 */
public class PairBase {
    private final Object left;
    private final Object right;
    private int flags;

    public PairBase(Object left, Object right) {
        this.left = left;
        this.right = right;
    }

    public Object getLeft() {
        return left;
    }

    public Object getRight() {
        return right;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }
}
