/*
 * Formats each result item as text and writes it to the request's output stream as soon as it
 * arrives. The default mode lists one padded attribute name per line with its values. Table mode
 * lets the first item fix the columns and header, and each later item prints one row in those
 * columns. The column list and item counter last for the writer's lifetime, and configure must run
 * before the first writeResults for its mode and width to apply.
 */
package AlveLio;

public class ConsoleResultWriter implements ResultWriter {
	private int lineWidth = 20;
	private int mode = 0;
	private int numItems = 0;
	private java.util.Vector columnNames = null;
	private StringBuffer buffer = new StringBuffer();
	private int itemIndex = 0;
	private String header = "";
	private String body = "";

	/**
	 * Names are sorted, so fields and columns come out in alphabetical order; in default mode only
	 * names that have attribute metadata are printed.
	 */
	private void appendResultRows(DataItem resultSet) {
		java.util.Vector columnVector = resultSet.getAttributeNames((String) null, false);
		String[] names = new String[columnVector.size()];
		for (int idx = 0; idx < columnVector.size(); idx++) {
			names[idx] = (String) columnVector.elementAt(idx);
		}
		java.util.Arrays.sort(names);

		if (this.mode == 0) {
			this.body += ("\n  ##### Item " + this.itemIndex + "#####\n");
			for (int idx = 0; idx < names.length; idx++) {
				String name = names[idx];
				AttributeInfo metadata = ScriptUtil.lookupAttribute(name);
				if (metadata != null) {
					this.body += ("\n" + padCell(name) + " : " + joinValues(resultSet.getValues(name, true)));
				}
			}
		} else {
			// Only the first item sets the columns: names with metadata whose source is not "rss",
			// headed by their labels. Later items reuse this list even when their own names
			// differ.
			if (this.columnNames == null) {
				this.columnNames = new java.util.Vector();
				for (int idx = 0; idx < names.length; idx++) {
					String name = names[idx];
					AttributeInfo metadata = ScriptUtil.lookupAttribute(name);
					if (metadata != null) {
						if ((metadata.source != null) && (metadata.source.equals("rss")))
							continue;
						this.columnNames.add(name);
						this.header += padCell(metadata.label);
						this.body += padCell(joinValues(resultSet.getValues(name, true)));
						this.numItems += 1;
					}
				}
				// When no name has metadata, every name is used; a name without metadata is its own
				// label.
				if (this.numItems == 0) {
					for (int idx = 0; idx < names.length; idx++) {
						String name = names[idx];
						AttributeInfo metadata = ScriptUtil.lookupAttribute(name);
						this.columnNames.add(name);
						this.header += padCell(metadata != null ? metadata.label : name);
						this.body += padCell(joinValues(resultSet.getValues(name, true)));
						this.numItems += 1;
					}
				}
			} else {
				for (int idx = 0; idx < this.columnNames.size(); idx++) {
					String name = (String) this.columnNames.elementAt(idx);
					this.body += padCell(joinValues(resultSet.getValues(name, true)));
				}
			}
		}
	}

	@Override
	public void writeResults(ScriptRequest req, DataItem resultSet) throws ScriptException {
		this.numItems = 0;
		this.itemIndex += 1;
		this.header = "";
		this.body = "";
		appendResultRows(resultSet);
		// The header is written only once; in default mode it is empty, so just a newline comes
		// before the first body.
		if (this.itemIndex == 1)
			this.buffer.append(this.header + "\n");
		this.buffer.append(this.body + "\n");
		flushOutput(req);
	}

	private void flushOutput(ScriptRequest req) throws ScriptException {
		try {
			byte[] bytes = StringHelper.getBytes(this.buffer.toString());
			if (req.outputStream != null) {
				req.outputStream.write(bytes);
				req.outputStream.flush();
			}
			// The buffer is cleared only after a successful write, so a failed item's text is sent
			// again with the next one; with no output stream the text is dropped.
			this.buffer = new StringBuffer();
		} catch (Exception exception) {
			throw new ScriptException("rsb:console_repsonse", "Unable to write to the console.The write failed because of the following error." + ErrorUtil.describe(exception));
		}
	}

	private String joinValues(java.util.Vector values) {
		String rv = "";

		if (values != null) {
			if (values.size() == 1) {
				// A single value is returned unescaped; several values are each escaped for commas
				// with '/' and then joined by commas.
				rv = (String) values.elementAt(0);
			} else {
				for (int idx = 0; idx < values.size(); idx++) {
					if (idx != 0) {
						rv = rv + ',';
					}
					rv = rv + ScriptUtil.escape((String) values.elementAt(idx), new char[] { ',' }, '/');
				}
			}
		}
		return rv;
	}

	private String padCell(String cell) {
		// A cell of lineWidth or more characters is cut to lineWidth-6 characters plus " ...".
		// With width 20, 25 characters become 18 and are then padded to 20, on the right in
		// default mode and on the left in table mode.
		if (cell.length() > this.lineWidth - 1) {
			cell = cell.substring(0, this.lineWidth - 6) + " ...";
		}
		while (this.lineWidth - cell.length() > 0)
			if (this.mode == 0)
				cell = cell + " ";
			else
				cell = " " + cell;
		return cell;
	}

	@Override
	public void configure(ScriptRequest req) throws ScriptException {
		if (req.settings.tableLayout) {
			this.mode = 1;
		}
		String width = req.settings.columnWidth;
		if (width != null) {
			// A parsed zero keeps the current width; any width below 10 becomes 10, which keeps
			// lineWidth-6 positive in padCell.
			int i = ScriptUtil.parseInt(width);
			if (i != 0) {
				this.lineWidth = i;
			}
			if (this.lineWidth < 10)
				this.lineWidth = 10;
		}
	}
}
