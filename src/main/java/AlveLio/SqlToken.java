package AlveLio;

/**
 * One token of SQL text. text is the token as written (quotes of identifiers kept; string
 * literals without their quotes, '' undoubled).
 */
public class SqlToken {
    public enum Kind { IDENTIFIER, QUOTED, STRING, NUMBER, PARAMETER, SYMBOL, END }

    public final Kind kind;
    public final String text;
    /**
     * Zero-based index of the token's first character in the SQL text.
     */
    public final int position;

    public SqlToken(Kind kind, String text, int position) {
        this.kind = kind;
        this.text = text;
        this.position = position;
    }

    public boolean isEnd() {
        return kind == Kind.END;
    }

    /** True for a keyword or symbol spelt as given, ignoring case; never for quoted text. */
    public boolean matches(String word) {
        // STRING, NUMBER, QUOTED, PARAMETER and END never match, so neither 'SELECT' nor "SELECT"
        // acts as a keyword.
        return (kind == Kind.IDENTIFIER || kind == Kind.SYMBOL) && text.equalsIgnoreCase(word);
    }

    @Override
    public String toString() {
        return text;
    }
}
