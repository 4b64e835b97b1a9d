/*
 * Writes an OData service document in JSON that lists entity sets by name. writeHeader opens the
 * document in one of three layouts chosen by version. writeEntry starts the document on first use,
 * appends one item for each entry that has a name and is not a function import, and separates
 * items with commas using a running count.
 */
package AlveLio;

public class ODataJsonServiceWriter extends ODataWriter 
{
	private int count = 0;
	
	@Override
	public void writeEntry(ODataRequest parameters, ODataEntry entry)
		throws ProviderException 
	{
		// The first writeEntry call writes the document start, so callers need not do it
		// themselves.
		if (!started)
			writeStart(parameters);
		
		// only named entries are listed, function imports are skipped
		if (entry != null &&
			!StringHelper.isNullOrEmpty(entry.getAttribute("odata:name")) && 
			!StringHelper.matches(entry.getAttribute("odata:kind"), "FunctionImport"))
		{
			// check if we need to add a comma
			if (count > 0)
				output.append(",");
 
			// Above 3.0 each item is an object with name, kind and url; above 2.0 up to 3.0 it has
			// name and url; at 2.0 and below it is a bare quoted string. The url is the name
			// passed through toUrlName.
			if (version > 3.0)
			{
				output.append(
					"{\"name\":\"" +
					JsonUtil.escape(entry.getAttribute("odata:name")) +
					"\",\"kind\":\"" +
					JsonUtil.escape(entry.getAttribute("odata:kind")) +
					"\",\"url\":\"" +
					JsonUtil.escape(StringHelper.toUrlName(entry.getAttribute("odata:name"))) +
					"\"}");
			}
			else if (version > 2.0)
			{
				output.append(
					"{\"name\":\"" +
					JsonUtil.escape(entry.getAttribute("odata:name")) +
					"\",\"url\":\"" +
					JsonUtil.escape(StringHelper.toUrlName(entry.getAttribute("odata:name"))) +
					"\"}");
			}
			else
			{
				output.append("\"").append(JsonUtil.escape(StringHelper.toUrlName(entry.getAttribute("odata:name")))).append("\"");
			}
			
			// count grows only for written items, so skipped entries never cause a leading or
			// doubled comma.
			count++;
		}
		
		// afterEntry runs on every call, including null or skipped entries.
		afterEntry(parameters);
	}

	@Override
	protected boolean isJsonFormat() 
	{
		return true;
	}
	
	@Override
	protected String getContentType(ODataRequest parameters) 
	{
		return "application/json;charset=utf-8";
	}
	
	@Override
	protected void writeHeader(String baseUrl) 
	{
		// From 4.0 the metadata link uses the @odata.context key, and above 2.0 the odata.metadata
		// key; both point at the base URL followed by $metadata and open a value array. Older
		// versions open a d object holding an EntitySets array.
		if (version >= 4.0)
		{
			output.append("{\"@odata.context\":\"" + this.baseUrl + "$metadata" + "\",\"value\":[");
		}
		else if (version > 2.0)
		{
			output.append("{\"odata.metadata\":\"" + this.baseUrl + "$metadata" + "\",\"value\":[");
		}
		else
		{
			output.append("{\r\n");
			output.append("\"d\" : {\r\n");
			output.append("\"EntitySets\" : [\r\n");
		}
    }
}
