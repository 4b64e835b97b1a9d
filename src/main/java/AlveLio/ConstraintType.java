/*
 * Names four constraint kinds: unique, primary key, foreign key, check.
 */
package AlveLio;

public enum ConstraintType
{
    UNIQUE,
    PRIMARY_KEY,
    FOREIGN_KEY,
    CHECK;
}
