package AlveLio;

import java.util.Locale;

class StringUtils {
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
	      throw new CryptoException(1099, "Unsupported hash algorithm.");
	    }

	    return result;
	  }
}
