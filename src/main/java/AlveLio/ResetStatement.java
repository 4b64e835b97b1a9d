/*
 * Carries the target of one RESET, fixed by the constructor and only read afterwards.
 */
package AlveLio;

/**
 * A RESET statement.
 */
public class ResetStatement {
    private final ResetTarget target;

    public ResetStatement(ResetTarget target) {
        this.target = target;
    }

    public ResetTarget getResetTarget() {
        return this.target;
    }
}
