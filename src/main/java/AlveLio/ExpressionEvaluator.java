/*
 * Evaluates a tree of literals, constants and binary conditions with three-valued logic, where the
 * NULL value stands for unknown. evaluate recurses into both operands and folds NOT, negation,
 * AND/OR, IS tests, arithmetic, concatenation and comparisons; numbers compare by value and
 * anything else as text.
 */
package AlveLio;

import java.math.BigDecimal;

/**
 * Folds expressions made only of literals (e.g. WHERE 1=0) to their value. What cannot be folded
 * gives the NULL value.
 */
public class ExpressionEvaluator {
    public static boolean isConstant(Expression e, boolean caseSensitive) {
        return e != null && e.isConstant();
    }

    public static boolean isDualTable(String name) {
        return "DUAL".equalsIgnoreCase(name);
    }

    /** A hint per named table (not functions or derived tables), for column resolution. */
    public static QueryExecutor.HintList<QueryExecutor.ColumnHint> getColumnHints(NodeList<TableRef> tables) {
        QueryExecutor.HintList<QueryExecutor.ColumnHint> hints = new QueryExecutor.HintList<>();
        for (TableRef table : tables) {
            if (!table.isFunction() && !table.isSelect() && !table.isNested()) {
                hints.add(new QueryExecutor.ColumnHint(table));
            }
        }
        return hints;
    }

    /** Strings compare without case unless caseSensitive. */
    public static SqlValue evaluate(Expression e, boolean caseSensitive) throws Exception {
        // Literals and constants end the recursion; a missing value becomes the NULL value, so
        // evaluate never returns null.
        if (e instanceof Literal || e instanceof ConstantExpression) {
            return e.getValue() == null ? SqlValue.nullValue() : e.getValue();
        }
        if (!(e instanceof BinaryCondition)) {
            return SqlValue.nullValue();
        }
        BinaryCondition b = (BinaryCondition) e;
        String op = b.getOperator();
        // The right side is evaluated first because a unary node has only a right operand.
        SqlValue right = evaluate(b.getRight(), caseSensitive);
        if (b.getLeft() == null) {
            if (op.equals("NOT")) {
                return right.getKind() == ValueKind.BOOLEAN ? bool(!right.asBoolean(false)) : SqlValue.nullValue();
            }
            // Any unary operator other than NOT is treated as negation: a right operand of 5 gives
            // NUMBER -5, and a non-number gives NULL.
            return right.getKind() == ValueKind.NUMBER ? number(right.asDecimal(BigDecimal.ZERO).negate()) : SqlValue.nullValue();
        }
        SqlValue left = evaluate(b.getLeft(), caseSensitive);
        if (op.equals("AND") || op.equals("OR")) {
            boolean and = op.equals("AND");
            // FALSE AND x is FALSE and TRUE OR x is TRUE, even when x is unknown
            for (SqlValue v : new SqlValue[] { left, right }) {
                if (v.getKind() == ValueKind.BOOLEAN && v.asBoolean(false) != and) return bool(!and);
            }
            // Reached only when no operand settled the result: two booleans give TRUE for AND and
            // FALSE for OR, while NULL OR FALSE gives NULL.
            return left.getKind() == ValueKind.BOOLEAN && right.getKind() == ValueKind.BOOLEAN ? bool(and) : SqlValue.nullValue();
        }
        // "IS" tests for NULL and any longer IS operator is read as the negated test; the right
        // operand is not consulted.
        if (op.startsWith("IS")) {
            return bool(left.isNull() == op.equals("IS"));
        }
        // Checked after AND/OR and IS because those give a result even with a NULL operand; every
        // operator below propagates NULL.
        if (left.isNull() || right.isNull()) {
            return SqlValue.nullValue();
        }
        switch (op) {
        case "+":
            return number(left.asDecimal(BigDecimal.ZERO).add(right.asDecimal(BigDecimal.ZERO)));
        case "-":
            return number(left.asDecimal(BigDecimal.ZERO).subtract(right.asDecimal(BigDecimal.ZERO)));
        case "*":
            return number(left.asDecimal(BigDecimal.ZERO).multiply(right.asDecimal(BigDecimal.ZERO)));
        // Concatenation joins both sides' formatted text and always gives a STRING.
        case "||":
            return new SqlValue(ValueKind.STRING, left.format("") + right.format(""));
        case "=":
            return bool(compare(left, right, caseSensitive) == 0);
        case "<>":
        case "!=":
            return bool(compare(left, right, caseSensitive) != 0);
        case "<":
            return bool(compare(left, right, caseSensitive) < 0);
        case ">":
            return bool(compare(left, right, caseSensitive) > 0);
        case "<=":
            return bool(compare(left, right, caseSensitive) <= 0);
        case ">=":
            return bool(compare(left, right, caseSensitive) >= 0);
        // Any operator not listed here folds to NULL.
        default:
            return SqlValue.nullValue();
        }
    }

    private static int compare(SqlValue left, SqlValue right, boolean caseSensitive) throws Exception {
        // Two numbers compare by value, so 10 > 9 and 1.0 = 1; otherwise both sides compare as
        // formatted text, where '10' sorts before '9'.
        if (left.getKind() == ValueKind.NUMBER && right.getKind() == ValueKind.NUMBER) {
            return left.asDecimal(BigDecimal.ZERO).compareTo(right.asDecimal(BigDecimal.ZERO));
        }
        String l = left.format(""), r = right.format("");
        return caseSensitive ? l.compareTo(r) : l.compareToIgnoreCase(r);
    }

    private static SqlValue bool(boolean b) {
        return b ? SqlValue.trueValue() : SqlValue.falseValue();
    }

    private static SqlValue number(BigDecimal d) {
        // toPlainString keeps exponent notation out of the text, so 1E+3 becomes "1000".
        return new SqlValue(ValueKind.NUMBER, d.toPlainString());
    }
}
