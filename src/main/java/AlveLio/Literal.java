/*
 * Wraps one SqlValue as a constant expression; a null value stands for SQL NULL, which
 * getLiteralType reports as ValueKind.NULL and getType as SqlValue.nullValue().
 */
package AlveLio;

/**
 * A literal value (string, number, boolean, date or NULL) of an SQL statement.
 */
public class Literal extends Expression {
    private SqlValue value;

    public Literal(SqlValue value) {
        this.value = value;
    }

    @Override
    public SqlValue getValue() {
        return value;
    }

    public void setValue(SqlValue value) {
        this.value = value;
    }

    public ValueKind getLiteralType() {
        return value == null ? ValueKind.NULL : value.getKind();
    }

    public String getStringValue(String defaultValue) {
        return value == null ? defaultValue : value.format(defaultValue);
    }

    @Override
    public boolean isConstant() {
        return true;
    }

    @Override
    public Literal getLiteral() {
        return this;
    }

    @Override
    public SqlValue getType() {
        return value == null ? SqlValue.nullValue() : value;
    }

    @Override
    protected void copyFrom(SqlNode other) {
        // The cast requires other to be a Literal; its value is cloned rather than shared by
        // reference, and a null value stays null.
        SqlValue v = ((Literal) other).value;
        this.value = v == null ? null : (SqlValue) v.clone();
    }
}
