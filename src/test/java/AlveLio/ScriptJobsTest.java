/*
 * Tests script-side building blocks one by one: date and number functions, text helpers, the
 * console result writer, the check tag, the composite rule, the OData service document writer, a
 * blob converter and a column codec. Each test builds its object directly and feeds it strings or
 * small objects, with no server involved. error runs a call that must throw and returns its
 * message for exact comparison. The console writer test registers attribute display names through
 * static ScriptUtil calls before writing.
 */
package AlveLio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Map;
import javax.sql.rowset.serial.SerialBlob;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class ScriptJobsTest {

  /**
   * Fails the test unless the call throws some Exception; the message is returned so callers can
   * compare it exactly.
   */
  private static String error(Executable call) {
    return assertThrows(Exception.class, call).getMessage();
  }

  @Test
  void datePartReadsEachPartOfADate() throws Exception {
    DatePartFunction f = new DatePartFunction();
    // Part names are matched regardless of case and also by short forms such as dy and dw; month
    // and weekday come back as English names, the rest as numbers.
    assertEquals("3", f.evaluate(new String[] {"quarter", "2024-08-15"}));
    assertEquals("August", f.evaluate(new String[] {"MONTH", "2024-08-15"}));
    assertEquals("228", f.evaluate(new String[] {"dy", "2024-08-15"}));
    assertEquals("Thursday", f.evaluate(new String[] {"dw", "2024-08-15"}));
    assertEquals("1", f.evaluate(new String[] {"week", "2021-01-01"}));
    assertEquals("33", f.evaluate(new String[] {"wk", "2024-08-15"}));
    String t = "2024-08-15 13:45:30.123";
    assertEquals("45", f.evaluate(new String[] {"mi", t}));
    // A fraction of 123 milliseconds is reported as 123000 microseconds and 123000000 nanoseconds.
    assertEquals("123000", f.evaluate(new String[] {"mcs", t}));
    assertEquals("123000000", f.evaluate(new String[] {"ns", t}));
    assertEquals("Two parameters are required.", error(() -> f.evaluate(new String[] {"year"})));
    // An empty part string counts as null.
    assertEquals("The date part cannot be null.", error(() -> f.evaluate(new String[] {"", "2024-08-15"})));
    // A slash-separated date is rejected where the dash-separated form is accepted.
    assertEquals("Invalid date-time string.", error(() -> f.evaluate(new String[] {"year", "15/08/2024"})));
    assertThrows(FunctionException.class, () -> f.evaluate(new String[] {"foo", "2024-08-15"}));
  }

  @Test
  void numericFunctions() throws Exception {
    AtanFunction atan = new AtanFunction();
    // atan of 1 is a quarter of pi, printed with full double precision.
    assertEquals("0.7853981633974483", atan.evaluate(new String[] {"1"}));
    assertEquals("You must set one parameter.", error(() -> atan.evaluate(new String[0])));
    assertThrows(FunctionException.class, () -> atan.evaluate(new String[] {"abc"}));

    AbsFunction abs = new AbsFunction();
    assertEquals("3.5", abs.evaluate("-3.5", new String[0]));
    // Text that is not a number comes out as 0 here instead of throwing, unlike AtanFunction.
    assertEquals("0", abs.evaluate("abc", new String[0]));

    DecimalMaxFunction max = new DecimalMaxFunction();
    // Non-numeric entries are skipped and the maximum keeps its own text, so 3 beats -1.5 and
    // -2.50 keeps its trailing zero.
    assertEquals("3", max.evaluate(new String[] {"3", "-1.5", "abc"}, null));
    assertEquals("-2.50", max.evaluate(new String[] {"-5", "-2.50"}, null));
  }

  @Test
  void textFormatters() throws Exception {
    IfFunction f = new IfFunction();
    // TRUE selects the first choice, an empty condition the second, and with no choices the result
    // is the text false.
    assertEquals("yes", f.evaluate("TRUE", new String[] {"yes", "no"}));
    assertEquals("no", f.evaluate("", new String[] {"yes", "no"}));
    assertEquals("false", f.evaluate("x", null));
    assertEquals("", new NullToEmptyFunction().evaluate(null, null));
    assertEquals("abc", new NullToEmptyFunction().evaluate("abc", null));
  }

  @Test
  void consoleWriterWritesItemsAndTables() throws Exception {
    // Only registered attributes appear in item output, so zzz is left out below.
    ScriptUtil.registerAttribute("name", new AttributeInfo("Name", null));
    ScriptUtil.registerAttribute("tags", new AttributeInfo("Tags", null));
    ScriptUtil.registerAttribute("id", new AttributeInfo("Id", null));
    ScriptUtil.registerAttribute("rss:title", new AttributeInfo("Title", "rss"));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ScriptRequest req = new ScriptRequest(out);
    ConsoleResultWriter w = new ConsoleResultWriter();
    w.configure(req);
    DataItem item = new DataItem();
    item.add("tags", "a,b");
    item.add("tags", "c");
    item.add("name", "Alice");
    item.add("zzz", "q");
    w.writeResults(req, item);
    // Registered attributes print in alphabetical order with names padded to 21 characters; values
    // are joined by commas after a comma inside a value is escaped with a slash, so a,b and c
    // become a/,b,c.
    assertEquals("\n\n  ##### Item 1#####\n\nname                 : Alice\ntags                 : a/,b,c\n", out.toString());

    out.reset();
    // In table layout with width 12, each cell is right-aligned in 12 characters, and a longer
    // value is cut to six characters plus a space and three dots. The header comes from the first
    // item and leaves out rss:title.
    req.settings.tableLayout = true;
    req.settings.columnWidth = "12";
    w = new ConsoleResultWriter();
    w.configure(req);
    DataItem first = new DataItem();
    first.add("id", "1");
    first.add("name", "Alice");
    first.add("rss:title", "T");
    DataItem second = new DataItem();
    second.add("id", "2");
    second.add("name", "Bartholomew Smith");
    w.writeResults(req, first);
    w.writeResults(req, second);
    assertEquals("          Id        Name\n           1       Alice\n           2  Bartho ...\n", out.toString());

    out.reset();
    w = new ConsoleResultWriter();
    w.configure(req);
    // For an item holding only unregistered attributes, a fresh writer uses the raw attribute name
    // as the header.
    DataItem unknown = new DataItem();
    unknown.add("other", "x");
    w.writeResults(req, unknown);
    assertEquals("       other\n           x\n", out.toString());
  }

  private static TagNode tag(String name, String... attrs) {
    TagNode node = new TagNode(name);
    for (int i = 0; i < attrs.length; i += 2)
      node.attributes.add(new TagAttribute(attrs[i], attrs[i + 1]));
    return node;
  }

  @Test
  void checkTagTestsAttributesAndValues() throws Exception {
    DataItem item = new DataItem();
    item.add("name", "Alice");
    item.add("empty", "");
    item.add("flag", "FALSE");
    EvaluationContext ctx = new EvaluationContext(item);
    // The tag name may carry the rsb, arc or api prefix or none; attr tests true only for a
    // present, non-empty value.
    assertTrue(new HasValueTag(tag("rsb:check", "attr", "name")).test(ctx));
    assertFalse(new HasValueTag(tag("check", "attr", "empty")).test(ctx));
    assertFalse(new HasValueTag(tag("check", "attr", "missing")).test(ctx));
    // The value form expands bracketed attribute references; FALSE tests false, while Alice
    // followed by x tests true.
    assertFalse(new HasValueTag(tag("arc:check", "value", "[flag]")).test(ctx));
    assertTrue(new HasValueTag(tag("arc:check", "value", "[name] x")).test(ctx));
    // The reported tag name is lowercased.
    assertEquals("api:check", new HasValueTag(tag("API:CHECK", "attr", "name")).getTagName());
    assertEquals("Attribute 'attr' or 'value' must be specified for rsb:check.",
        error(() -> new HasValueTag(tag("rsb:check"))));
    assertEquals("If 'value' is specified 'attr' may not be specfied in api:check.",
        error(() -> new HasValueTag(tag("api:check", "attr", "a", "value", "b"))));
    assertEquals("Unknown attribute foo.", error(() -> new HasValueTag(tag("check", "foo", "a"))));
  }

  @Test
  void compositeRuleStoresChildResultsUnderTheLabel() throws Exception {
    // The label registered for address names the result entry, while alias only labels definition
    // errors.
    RuleRegistry.getLabels().put("address", "Address");
    KeywordDefinition kw = new KeywordDefinition("address");
    kw.attributes.put("alias", "addr");
    kw.entries.add(new KeywordEntry("city", "CITY"));
    kw.entries.add(new KeywordEntry("zip", "ZIP"));
    RuleEngine engine = new RuleEngine();
    ResultMap previous = new ResultMap();
    // previous is added before the rule runs and becomes the parent of the new result.
    engine.addResult("previous", previous, null, null, null);
    engine.input.put("CITY", "Oslo");
    engine.input.put("ZIP", "0150");
    // Each entry maps a child name to an input key, giving city and zip from CITY and ZIP.
    new CompositeRule(kw).process(engine);
    ResultMap result = engine.results.get("Address");
    assertEquals(Map.of("city", "Oslo", "zip", "0150"), result);
    assertSame(previous, result.getParent());

    // With ZIP missing the rule throws, one failure is recorded and no rule is left running.
    engine.input.remove("ZIP");
    CompositeRule rule = new CompositeRule(kw);
    assertThrows(EngineException.class, () -> rule.process(engine));
    assertEquals(1, engine.failures.size());
    assertTrue(engine.getRunningRules().isEmpty());

    // An entry with an empty input key already fails in the constructor, and the exception carries
    // the definition's alias.
    kw.entries.add(new KeywordEntry("bad", ""));
    RuleDefinitionException e = assertThrows(RuleDefinitionException.class, () -> new CompositeRule(kw));
    assertEquals("addr", e.getAlias());
    assertTrue(e.getMessage().startsWith("Unable to parse keyword: "));
  }

  /**
   * Feeds two entity sets and one function import to the writer for the given protocol version and
   * returns the finished JSON.
   */
  private static String serviceDocument(double version) throws Exception {
    ODataRequest req = new ODataRequest(version, "http://localhost:8080/odata/");
    ODataJsonServiceWriter w = new ODataJsonServiceWriter();
    String[][] entries = {{"Orders", "EntitySet"}, {"GetTop", "FunctionImport"}, {"Customers", "EntitySet"}};
    for (String[] e : entries) {
      ODataEntry entry = new ODataEntry();
      entry.setAttribute("odata:name", e[0]);
      entry.setAttribute("odata:kind", e[1]);
      w.writeEntry(req, entry);
    }
    assertEquals("application/json;charset=utf-8", req.contentType);
    return w.writeEnd(req);
  }

  @Test
  void odataServiceDocumentPerVersion() throws Exception {
    // Version 4 keeps kind and an @odata.context link, version 3 drops kind and uses
    // odata.metadata, and version 2 writes only set names under d with CRLF breaks; all three
    // leave out the function import.
    assertEquals("{\"@odata.context\":\"http://localhost:8080/odata/$metadata\",\"value\":["
        + "{\"name\":\"Orders\",\"kind\":\"EntitySet\",\"url\":\"Orders\"},"
        + "{\"name\":\"Customers\",\"kind\":\"EntitySet\",\"url\":\"Customers\"}]}", serviceDocument(4.0));
    assertEquals("{\"odata.metadata\":\"http://localhost:8080/odata/$metadata\",\"value\":["
        + "{\"name\":\"Orders\",\"url\":\"Orders\"},{\"name\":\"Customers\",\"url\":\"Customers\"}]}", serviceDocument(3.0));
    assertEquals("{\r\n\"d\" : {\r\n\"EntitySets\" : [\r\n\"Orders\",\"Customers\"\r\n]\r\n}\r\n}", serviceDocument(2.0));
  }

  @Test
  void blobBecomesItsStream() throws Exception {
    BlobToStreamConverter c = new BlobToStreamConverter();
    SerialBlob blob = new SerialBlob(new byte[] {1, 2, 3});
    // A Blob comes back as a stream over its bytes, other values pass through unchanged, and null
    // stays null.
    try (InputStream in = (InputStream) c.convert(blob, null)) {
      assertArrayEquals(new byte[] {1, 2, 3}, in.readAllBytes());
    }
    assertEquals("x", c.convert("x", null));
    assertNull(c.convert(null, null));
    blob.free();
    // After free the blob can no longer be read, and the failure surfaces as a ScriptException
    // with code Blob2BinaryStreamCast.
    ScriptException e = assertThrows(ScriptException.class, () -> c.convert(blob, null));
    assertEquals("Blob2BinaryStreamCast", e.getCode());
  }

  @Test
  void columnCodecNormalizesThroughItsConverters() throws Exception {
    ValueConverter decimal = (value, ctx) -> new BigDecimal((String) value);
    ValueConverter text = (value, ctx) -> value;
    // normalize goes through a decimal converter, so leading zeros drop; normalizeAlt returns the
    // text unchanged; a failed conversion surfaces as ProviderException.
    ColumnCodec codec = new ColumnCodec(decimal, text, decimal, 10, 2);
    assertEquals("1.5", codec.normalize("001.5"));
    assertEquals("001.5", codec.normalizeAlt("001.5"));
    assertThrows(ProviderException.class, () -> codec.normalize("abc"));
  }
}
