/*
 * Operator kinds: concatenation, four arithmetic operations, modulus and bitwise AND.
 */
package AlveLio;

public enum ArithmeticOp {
    CONCAT,
    PLUS,
    MINUS,
    MULTIPLY,
    DIVIDE,
    MODULUS,
    BitwiseAND
}
