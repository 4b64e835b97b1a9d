/*
 * Reads SQL text left to right on demand, keeping pos and at most one peeked token, so callers
 * look one token ahead with peekToken and consume with nextToken, accept or expect. Whitespace and
 * comments are skipped before each token, and once the text is used up, every further read gives
 * an END token. Errors are DriverException 393217 with the offending character or token and its
 * position.
 */
package AlveLio;

/**
 * Splits SQL text into tokens: names and keywords, "quoted" names, 'strings',
 * numbers, parameters (?, @name, :name) and symbols. A trailing ; ends the text.
 */
public class SqlTokenizer {
    /**
     * Two-character symbols come first, so '<=' is not read as < followed by =.
     */
    private static final String[] SYMBOLS = { "<>", "!=", "<=", ">=", "||", "=", "<", ">", "(", ")", ",", ".", "*", "+", "-", "/", "%", "[", "]" };

    private final String sql;
    private int pos;
    private SqlToken peeked;

    public SqlTokenizer(String sql) {
        // Null SQL is read as empty text, which yields only END.
        this.sql = sql == null ? "" : sql;
    }

    /** The next token, without consuming it. */
    public SqlToken peekToken() throws DriverException {
        if (peeked == null) {
            // peeked caches the token so that repeated peeks do not read again; nextToken clears
            // it.
            peeked = read();
        }
        return peeked;
    }

    public SqlToken nextToken() throws DriverException {
        SqlToken token = peekToken();
        peeked = null;
        return token;
    }

    /** Consumes the next token when it matches word. */
    public boolean accept(String word) throws DriverException {
        if (peekToken().matches(word)) {
            nextToken();
            return true;
        }
        return false;
    }

    /** Consumes the keyword or symbol word, or fails with error 393217. */
    public SqlToken expectKeyword(String word) throws DriverException {
        SqlToken token = nextToken();
        if (!token.matches(word)) {
            throw unexpected(token, word);
        }
        return token;
    }

    public SqlToken expect(String symbol) throws DriverException {
        return expectKeyword(symbol);
    }

    public DriverException unexpected(SqlToken token, String expected) {
        return ErrorFactory.create(393217, ErrorCategory.SQL, "Unexpected token [{0}] at position {1}. Expected: {2}.",
                token.isEnd() ? "end of text" : token.text, token.position, expected);
    }

    private SqlToken read() throws DriverException {
        int n = sql.length();
        while (pos < n) {
            char c = sql.charAt(pos);
            if (Character.isWhitespace(c)) {
                pos++;
            } else if (c == '-' && sql.startsWith("--", pos)) {
                // A -- comment runs up to the newline, which the loop then skips as whitespace;
                // with no newline the comment runs to the end.
                int eol = sql.indexOf('\n', pos);
                pos = eol < 0 ? n : eol;
            } else if (c == '/' && sql.startsWith("/*", pos)) {
                int end = sql.indexOf("*/", pos + 2);
                pos = end < 0 ? n : end + 2;
            } else {
                break;
            }
        }
        int start = pos;
        // A ; counts as the end only when nothing but whitespace follows it. In 'SELECT 1; SELECT
        // 2' the ; fails below, since it is not a symbol.
        if (pos >= n || (sql.charAt(pos) == ';' && sql.substring(pos + 1).trim().isEmpty())) {
            pos = n;
            return new SqlToken(SqlToken.Kind.END, "", start);
        }
        char c = sql.charAt(pos);
        if (c == '\'') {
            return new SqlToken(SqlToken.Kind.STRING, quoted('\''), start);
        }
        if (c == '"') {
            // The name keeps its quotes, and inner quotes are doubled again, so the quoted name
            // a""b comes back with the same text it was written with.
            return new SqlToken(SqlToken.Kind.QUOTED, '"' + quoted('"').replace("\"", "\"\"") + '"', start);
        }
        // A number starts with a digit, or with a dot before a digit as in .5. Digits and dots are
        // then taken greedily, followed by an optional exponent, such as the e-3 of 1.5e-3.
        if (Character.isDigit(c) || (c == '.' && pos + 1 < n && Character.isDigit(sql.charAt(pos + 1)))) {
            while (pos < n && (Character.isDigit(sql.charAt(pos)) || sql.charAt(pos) == '.')) {
                pos++;
            }
            if (pos < n && (sql.charAt(pos) == 'e' || sql.charAt(pos) == 'E')) {
                pos++;
                if (pos < n && (sql.charAt(pos) == '+' || sql.charAt(pos) == '-')) pos++;
                while (pos < n && Character.isDigit(sql.charAt(pos))) pos++;
            }
            return new SqlToken(SqlToken.Kind.NUMBER, sql.substring(start, pos), start);
        }
        if (c == '?') {
            pos++;
            return new SqlToken(SqlToken.Kind.PARAMETER, "?", start);
        }
        // @ or : starts a named parameter only when a name character follows, and the text keeps
        // the prefix, as in @id.
        if ((c == '@' || c == ':') && pos + 1 < n && isNameChar(sql.charAt(pos + 1))) {
            pos++;
            while (pos < n && isNameChar(sql.charAt(pos))) pos++;
            return new SqlToken(SqlToken.Kind.PARAMETER, sql.substring(start, pos), start);
        }
        // Digits are name characters, but a leading digit is taken first as a number, so 1abc
        // reads as 1 and then abc.
        if (isNameChar(c)) {
            while (pos < n && isNameChar(sql.charAt(pos))) pos++;
            return new SqlToken(SqlToken.Kind.IDENTIFIER, sql.substring(start, pos), start);
        }
        for (String symbol : SYMBOLS) {
            if (sql.startsWith(symbol, pos)) {
                pos += symbol.length();
                return new SqlToken(SqlToken.Kind.SYMBOL, symbol, start);
            }
        }
        // A character that no branch takes, such as a lone @ or a ; that is not trailing, fails
        // here.
        throw ErrorFactory.create(393217, ErrorCategory.SQL, "Unexpected character [{0}] at position {1}.", String.valueOf(c), start);
    }

    private static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
    }

    /** Reads a text between two quote characters q, where a doubled q stands for one. */
    private String quoted(char q) throws DriverException {
        StringBuilder sb = new StringBuilder();
        // start is the position of the opening quote, which is reported when the closing quote is
        // missing. Example: the string literal 'it''s' yields it's.
        int start = pos++;
        while (pos < sql.length()) {
            char c = sql.charAt(pos++);
            if (c == q) {
                if (pos < sql.length() && sql.charAt(pos) == q) {
                    sb.append(q);
                    pos++;
                } else {
                    return sb.toString();
                }
            } else {
                sb.append(c);
            }
        }
        throw ErrorFactory.create(393217, ErrorCategory.SQL, "Unterminated quoted text at position {0}.", start);
    }
}
