package AlveLio;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * String, number and encoding helpers. Many return a fallback or null on null input instead of
 * throwing.
 */
class StringHelper {
	/**
	 * A locale with an empty language, used so case conversion does not depend on the default
	 * locale.
	 */
	private static final Locale ROOT_LOCALE = new Locale("");

	  /**
	   * Compares two strings for equality, ignoring the case.
	   * @param string1 The first string to compare.
	   * @param string2 The second string to compare.
	   * @return True if they are equal, otherwise false.
	   */
	  public static boolean equalsIgnoreCase(String string1, String string2)
	  {
	    // Without a locale this is String.equalsIgnoreCase, which compares char by char.
	    return equalsIgnoreCaseLocale(string1, string2, null);
	  }

	  /**
	   * Compares two strings for equality, using locale info if specified.
	   * @param string1 The first string to compare.
	   * @param string2 The second string to compare.
	   * @param locale The locale to use when comparing. (Optional)
	   * @return True if they are equal, otherwise false.
	   */
	  public static boolean equalsIgnoreCaseLocale(String string1, String string2, Locale locale)
	  {
	      boolean result = false;
	      // Two nulls are equal; one null against a non-null value is not.
	      if (string1 != null && string2 != null) {
	          // Strings of different length are never equal here, even where case mapping would
	          // change the length.
	          if (string1.length() == string2.length()) {
	              if (locale == null) {
	                  result = string1.equalsIgnoreCase(string2);
	              } else {
	                  if (string1.equals(string2)) {
	                      // Identical, clearly true.
	                      result = true;
	                  } else {
	                      String lowerString1 = string1.toLowerCase(locale);
	                      String lowerString2 = string2.toLowerCase(locale);
	                      if (lowerString1.equals(lowerString2)) {
	                          result = true;
	                      } else {
	                          // Upper-casing the lowered strings catches pairs that only agree in
	                          // upper case under the given locale.
	                          String upperString1 = lowerString1.toUpperCase(locale);
	                          String upperString2 = lowerString2.toUpperCase(locale);
	                          result = upperString1.equals(upperString2);
	                      }
	                  }
	              }
	          }
	      } else if (string1 == null && string2 == null) {
	          result = true;
	      }
	      return result;
	  }

	  /**
	   * Convert the string to lower case using the Root locale.
	   * @param string The string to convert to lower case.
	   * @return The string converted.
	   */
	  public static String toLower(String string) {
	      String lower = null;
	      if (string != null) {
	          // The root locale keeps results independent of the default locale: under a Turkish
	          // default, "TITLE" would lower to a dotless ı.
	          lower = string.toLowerCase(ROOT_LOCALE);
	      }
	      return lower;
	  }

	  /**
	   * Normalizes a hash algorithm name, @throws CryptoException if the algorithm is not known.
	   * @param algorithmName  The hash algorithm name to be validated. The algorithm
	   *                       may be given by name or by a known OID.
	   * @return The normalized algorithm name, "md5", "sha1", "sha-256" etc., or an
	   *         empty string when no name is given.
	   * @throws CryptoException When the algorithmName is not known.
	   */
	  public static String normalizeDigestAlgorithm(String algorithmName) throws CryptoException {
	    String result = null;

	    if (algorithmName == null) {
	      // A null name is treated as empty and yields an empty string, not an error.
	      algorithmName = "";
	    }
	    // Lowering leaves the dotted OIDs unchanged, so they match as written.
	    String lowerName = toLower(algorithmName);

	    // Names are matched after lowering, so "SHA-256" and "Sha256" both normalize to "sha-256".
	    if (lowerName.equals("")) {
	      result = "";
	    } else if (lowerName.equals("sha1") || lowerName.equals("sha-1") || lowerName.equals("1.3.14.3.2.26")) {
	      result = "sha1";
	    } else if (lowerName.equals("md5") || lowerName.equals("1.2.840.113549.2.5")) {
	      result = "md5";
	    } else if (lowerName.equals("sha-256") || lowerName.equals("sha256") || lowerName.equals("2.16.840.1.101.3.4.2.1")) {
	      result = "sha-256";
	    } else if (lowerName.equals("sha-384") || lowerName.equals("sha384") || lowerName.equals("2.16.840.1.101.3.4.2.2")) {
	      result = "sha-384";
	    } else if (lowerName.equals("sha-512") || lowerName.equals("sha512") || lowerName.equals("2.16.840.1.101.3.4.2.3")) {
	      result = "sha-512";
	    } else if (lowerName.equals("sha-224") || lowerName.equals("sha224") || lowerName.equals("2.16.840.1.101.3.4.2.4")) {
	      result = "sha-224";
	    } else {
	      // Any other name, including the OID of another algorithm, fails with code 1099.
	      throw new CryptoException(1099, "Unsupported hash algorithm.");
	    }

	    return result;
	  }

	  public static final BigDecimal DEFAULT_DECIMAL = BigDecimal.ZERO;

	  /** True when the string is null or "". */
	  public static boolean isNullOrEmpty(String value) {
	    return value == null || value.isEmpty();
	  }

	  public static boolean isEmpty(String value) {
	    return isNullOrEmpty(value);
	  }

	  /** Case-sensitive, null-safe equality. */
	  public static boolean isEqual(String a, String b) {
	    return a == null ? b == null : a.equals(b);
	  }

	  public static boolean areEqual(String a, String b) {
	    return isEqual(a, b);
	  }

	  /** The message of e, never null: the message, else e's text. */
	  public static String getMessage(Throwable e) {
	    String message = e.getMessage();
	    // A null message falls back to toString, which is then just the class name, for example
	    // "java.lang.IllegalStateException".
	    return message != null ? message : e.toString();
	  }

	  public static String getErrorMessage(Throwable e) {
	    return getMessage(e);
	  }

	  /** The message of e followed by the messages of its causes. */
	  public static String describe(Throwable e) {
	    StringBuilder sb = new StringBuilder(getMessage(e));
	    // The walk stops at null or at a cause that is the throwable itself. "read failed" caused
	    // by "timeout" gives "read failed Caused by: timeout".
	    for (Throwable cause = e.getCause(); cause != null && cause != e; cause = cause.getCause())
	      sb.append(" Caused by: ").append(getMessage(cause));
	    return sb.toString();
	  }

	  /** value when it is not empty, else the fallback. */
	  public static String defaultIfEmpty(String value, String fallback) {
	    return isNullOrEmpty(value) ? fallback : value;
	  }

	  /** value when it is not empty, else a DriverException with the message. */
	  public static String requireNonEmpty(String value, String message) throws DriverException {
	    if (isNullOrEmpty(value))
	      throw new DriverException(ErrorCategory.DATA_SOURCE, 327683, message);
	    return value;
	  }

	  /** Replaces each {i} in the text with the i-th argument, literally. */
	  public static String format(String text, Object... args) {
	    // Null text or null args return text unchanged. Arguments are replaced in order, so text
	    // put in earlier can be replaced later: format("{0}", "{1}", "x") gives "x". A null
	    // argument becomes "null".
	    if (text == null || args == null)
	      return text;
	    for (int i = 0; i < args.length; i++)
	      text = text.replace("{" + i + "}", String.valueOf(args[i]));
	    return text;
	  }

	  public static int toInt(String value) {
	    // Surrounding whitespace is ignored. Null throws NullPointerException; bad digits throw
	    // NumberFormatException.
	    return Integer.parseInt(value.trim());
	  }

	  /**
	   * Any runtime failure gives the fallback, including null or an overflowing "3000000000".
	   */
	  public static int toInt(String value, int fallback) {
	    try {
	      return toInt(value);
	    } catch (RuntimeException e) {
	      return fallback;
	    }
	  }

	  /** "true" or "false" in any case, else the fallback. */
	  public static boolean toBoolean(String value, boolean fallback) {
	    if (value != null) {
	      String v = value.trim();
	      // Only true and false count: " TRUE " gives true, while "yes" or "1" give the fallback.
	      if (v.equalsIgnoreCase("true"))
	        return true;
	      if (v.equalsIgnoreCase("false"))
	        return false;
	    }
	    return fallback;
	  }

	  public static boolean parseBoolean(String value, boolean fallback) {
	    return toBoolean(value, fallback);
	  }

	  public static boolean isTrue(String value) {
	    return toBoolean(value, false);
	  }

	  public static long parseLong(String value, long fallback) {
	    try {
	      // Null, non-digits and values outside the long range give the fallback.
	      return Long.parseLong(value.trim());
	    } catch (RuntimeException e) {
	      return fallback;
	    }
	  }

	  private static Number parseNumber(String value, Locale locale) throws ParseException {
	    // A null locale means the default locale, whose separators decide the result: "1,234.5" is
	    // 1234.5 in Locale.US. Parsing stops at the first character it cannot use, so "12abc"
	    // gives 12. Only text with no leading number throws ParseException. BigDecimal parsing
	    // keeps every digit.
	    NumberFormat format = NumberFormat.getInstance(locale == null ? Locale.getDefault() : locale);
	    if (format instanceof java.text.DecimalFormat)
	      ((java.text.DecimalFormat) format).setParseBigDecimal(true);
	    return format.parse(value.trim());
	  }

	  public static int parseInt(String value, int fallback, Locale locale) throws ParseException {
	    // Empty input gives the fallback, but whitespace-only input reaches the parser and throws.
	    // intValue truncates, so "3.9" gives 3, and keeps only the low bits of values too large
	    // for an int.
	    return isNullOrEmpty(value) ? fallback : parseNumber(value, locale).intValue();
	  }

	  public static long parseLong(String value, long fallback, Locale locale) throws ParseException {
	    return isNullOrEmpty(value) ? fallback : parseNumber(value, locale).longValue();
	  }

	  public static double parseDouble(String value, double fallback, Locale locale) throws ParseException {
	    return isNullOrEmpty(value) ? fallback : parseNumber(value, locale).doubleValue();
	  }

	  public static float parseFloat(String value, float fallback, Locale locale) throws ParseException {
	    return isNullOrEmpty(value) ? fallback : parseNumber(value, locale).floatValue();
	  }

	  public static BigDecimal parseDecimal(String value, BigDecimal fallback, Locale locale) throws ParseException {
	    // The parsed number is rebuilt from its text, so a BigDecimal result keeps its exact
	    // digits and scale.
	    return isNullOrEmpty(value) ? fallback : new BigDecimal(parseNumber(value, locale).toString());
	  }

	  public static String newId() {
	    // A random (version 4) UUID in its 36-character form.
	    return UUID.randomUUID().toString();
	  }

	  /** Splits at each occurrence of the literal separator; tokens are trimmed. */
	  public static String[] split(String value, String separator) {
	    return split(value, separator, false);
	  }

	  public static String[] split(String value, String separator, boolean removeEmpty) {
	    List<String> tokens = new ArrayList<>();
	    if (value != null) {
	      // Pattern.quote makes the separator literal, so "." or "|" split as plain text. The -1
	      // limit keeps trailing empty tokens: without removeEmpty, "a,,b," gives a, "", b, "".
	      // Null gives an empty array.
	      for (String token : value.split(Pattern.quote(separator), -1)) {
	        token = token.trim();
	        if (!removeEmpty || !token.isEmpty())
	          tokens.add(token);
	      }
	    }
	    return tokens.toArray(new String[0]);
	  }

	  /** Splits at any of the delimiters; trims the tokens when trim is set. */
	  public static String[] tokenize(String value, boolean trim, String[] delimiters) {
	    List<String> tokens = new ArrayList<>();
	    if (value != null) {
	      // Every character of every delimiter is a delimiter on its own, and runs of delimiters
	      // yield no empty tokens: "a,,b" gives a and b.
	      StringTokenizer tokenizer = new StringTokenizer(value, String.join("", delimiters));
	      while (tokenizer.hasMoreTokens()) {
	        String token = tokenizer.nextToken();
	        tokens.add(trim ? token.trim() : token);
	      }
	    }
	    return tokens.toArray(new String[0]);
	  }

	  public static boolean startsWith(String value, String prefix, boolean ignoreCase) {
	    if (value == null || prefix == null)
	      return false;
	    // Returns false, not an exception, when the prefix is longer than the value.
	    return value.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
	  }

	  public static boolean contains(String value, String part, boolean ignoreCase) {
	    if (value == null || part == null)
	      return false;
	    // Both sides are lowered in the root locale, so the result does not depend on the default
	    // locale.
	    return ignoreCase ? value.toLowerCase(ROOT_LOCALE).contains(part.toLowerCase(ROOT_LOCALE)) : value.contains(part);
	  }

	  public static String getHost(String url) {
	    // Returns null when the URL has no host part. An invalid URL throws
	    // IllegalArgumentException.
	    return URI.create(url).getHost();
	  }

	  public static <K> Enumeration<K> keysOf(Map<K, ?> map) {
	    return Collections.enumeration(map.keySet());
	  }

	  public static byte[] readAllBytes(InputStream in) throws IOException {
	    return in.readAllBytes();
	  }

	  /** The bytes as UTF-8 text. */
	  public static String toText(byte[] bytes) {
	    // Invalid UTF-8 sequences become U+FFFD rather than failing.
	    return new String(bytes, StandardCharsets.UTF_8);
	  }

	  /** One byte per char (ISO-8859-1). */
	  public static byte[] getBytes(String value) {
	    // Characters above U+00FF cannot be held in one byte and become '?'.
	    return value.getBytes(StandardCharsets.ISO_8859_1);
	  }

	  public static String newString(byte[] bytes) {
	    // Each byte maps to the char of the same value, so newString(getBytes(s)) returns s when s
	    // holds only such characters.
	    return new String(bytes, StandardCharsets.ISO_8859_1);
	  }

	  /** The non-empty parts joined by a line break. */
	  public static String combine(String first, String second) {
	    // ("a", null) gives "a", (null, "b") gives "b", and two empty parts give "", never null.
	    if (isNullOrEmpty(first))
	      return defaultIfEmpty(second, "");
	    return isNullOrEmpty(second) ? first : first + "\n" + second;
	  }

	  public static String formatForDisplay(String value) {
	    return value;
	  }

	  public static String replaceAll(String value, String regex, String replacement) {
	    // regex and replacement follow String.replaceAll, so $ and backslash in the replacement
	    // are special.
	    return value == null ? null : value.replaceAll(regex, replacement);
	  }

	  public static String valueOf(boolean value) {
	    return String.valueOf(value);
	  }

	  public static String fromBoolean(boolean value) {
	    return String.valueOf(value);
	  }

	  public static String fromLong(long value) {
	    return String.valueOf(value);
	  }

	  public static String toUpperCase(String value) {
	    return value == null ? null : value.toUpperCase(ROOT_LOCALE);
	  }

	  public static String normalizeKey(String key) {
	    return toLower(key);
	  }

	  /**
	   * Matches value against pattern, ignoring case; in the pattern % stands for any run of
	   * characters and _ for one character. A null value never matches.
	   */
	  public static boolean matches(String value, String pattern) {
	    if (value == null || pattern == null)
	      return false;
	    StringBuilder regex = new StringBuilder();
	    for (char c : pattern.toCharArray()) {
	      // Every other character is quoted, so regex symbols in the pattern are literal. There is
	      // no escape for % or _ themselves. "ord%" matches "Orders".
	      if (c == '%')
	        regex.append(".*");
	      else if (c == '_')
	        regex.append('.');
	      else
	        regex.append(Pattern.quote(String.valueOf(c)));
	    }
	    // The whole value must match. DOTALL lets % and _ cross line breaks; CASE_INSENSITIVE
	    // alone folds ASCII case only.
	    return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches();
	  }

	  /** The upper-case name of a script function class: DatePartFunction gives "DATEPART". */
	  public static String getFunctionName(Object function) {
	    String name = function.getClass().getSimpleName();
	    // Only a trailing "Function" is removed; a class named just Function gives "".
	    if (name.endsWith("Function"))
	      name = name.substring(0, name.length() - "Function".length());
	    return name.toUpperCase(ROOT_LOCALE);
	  }

	  public static String normalize(String value) {
	    return value;
	  }

	  /** The name as it goes into a URL: percent-encoded UTF-8, spaces as %20. */
	  public static String toUrlName(String name) {
	    // URLEncoder writes spaces as +, and a literal + is already %2B, so the replace changes
	    // spaces only: "a b+c" gives "a%20b%2Bc".
	    return URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
	  }

	  public static String resolvePath(String path) {
	    // Relative paths resolve against the working directory of the process.
	    return new File(path).getAbsolutePath();
	  }

	  public static String getSystemProperty(String name, String fallback) {
	    return System.getProperty(name, fallback);
	  }
}
