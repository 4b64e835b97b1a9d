/*
 * Reads column metadata for one table from an Avatica server and turns each returned row into a
 * Column. The constructor finds the table, decides whether it is a view, and resolves the schema
 * pattern and case sensitivity. getColumns sends a columns request for the internal name, keeps
 * the rows whose schema matches, and derives sizes and extra properties for each column. For
 * certain Phoenix versions it also appends a synthetic row timestamp column. The finished list is
 * wrapped in one of two ways depending on case sensitivity.
 */
package AlveLio;

import org.apache.calcite.avatica.proto.Common;
import org.apache.calcite.avatica.proto.Responses;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TableMetadataReader
{
	private final BaseConnection connection;
	private final String internalName;
	private final String tableName;
	private final String schemaPattern;
	private final String schema;
	private final ConnectionConfig config;
	private final boolean caseSensitive;
	private final boolean isView;
	
	public TableMetadataReader(BaseConnection connection, ConnectionConfig config, String schemaName, String tableName) throws ProviderException
	{
		this.connection = connection;
		
		TableLookup.checkTable(connection, tableName, true);
		TableInfo table = TableLookup.findTable(connection, connection.getCatalog(), schemaName, tableName, true, false);
		// A table type of VIEW or SYSTEM VIEW, in any case, marks every column built from a row as
		// a view column.
		isView = StringHelper.equalsIgnoreCase(table.getTableType(), "VIEW") || 
				 StringHelper.equalsIgnoreCase(table.getTableType(), "SYSTEM VIEW");
		
		this.config = config;
		// internalName is what the columns request sends as the table name, whatever the case
		// sensitivity.
		this.internalName = table.getProperty("other:internalname");
		this.schemaPattern = ProtocolRequests.resolveSchemaName(connection, schemaName, true);
		this.caseSensitive = ProtocolRequests.isCaseSensitive(connection);
		// When case sensitive, the table name is used as given. Otherwise the internal name is used,
		// and the resolved schema replaces the given one when it is not empty.
		this.schema = !caseSensitive && !StringHelper.isNullOrEmpty(schemaPattern) ? schemaPattern : schemaName;
		this.tableName = caseSensitive ? tableName : this.internalName;
	}
	
	public ColumnList getColumns() throws ProviderException, IOException, AppException
	{
		Responses.ResultSetResponse response;
		
		AvaticaProtocol.ColumnsRequest col = new AvaticaProtocol.ColumnsRequest();
		col.setTableName(internalName);
		col.setConnectionId(this.config.connectionId);
		// A null pattern is sent as an empty string, and in that case rows are not filtered by
		// schema below.
		col.setSchemaPattern(schemaPattern == null ? "" : schemaPattern);
		
		try
		{
			Common.WireMessage msg = ProtocolRequests.sendMessage(this.config, col.build(), false);
			
			response = AvaticaProtocol.unwrap(AvaticaProtocol.RESULT_SET_RESPONSE, msg);
		}
		catch(Exception ex)
		{
			// Any failure while sending or unwrapping is rethrown through ExceptionFactory.
			throw ExceptionFactory.wrap(ex);
		}
		
		Common.Signature meta = response.getSignature();
		
		// names maps result labels such as TABLE_SCHEM to their positions within each row.
		HashMap< String, Integer > names = ProtocolRequests.columnIndexMap(meta);		
		List< Column > colList = new ArrayList< Column >();
		
		// Without a first frame the list stays empty and no timestamp column is added.
		if (response.hasFirstFrame())
		{
			Common.Frame frame = response.getFirstFrame();
			Common.Row row;
			int rowCount = frame.getRowsCount();
			TypeSizeProvider helper = new DefaultTypeSizeProvider(this.connection);
			
			// schemaName ends up holding the last row's schema, filtered or not, and the Phoenix
			// check below tests that value.
			String schemaName = "";
			for (int ix = 0; ix < rowCount; ix++)
			{
				row = frame.getRows(ix);
				
				schemaName = RowReader.getString(row, names.get("TABLE_SCHEM"));
				
				// A row is kept when no pattern is set or when its schema equals the pattern,
				// ignoring case.
				if (this.schemaPattern == null || StringHelper.equalsIgnoreCase(this.schemaPattern, schemaName))
				{
					String catalogName = RowReader.getString(row, names.get("TABLE_CAT"));
					if (StringHelper.isNullOrEmpty(catalogName))
					{
						// An empty catalog falls back to the same fixed name that the timestamp
						// column uses.
						catalogName = "CData";
					}
					String colName = RowReader.getString(row, names.get("COLUMN_NAME"));
					String typeName = RowReader.getString(row, names.get("TYPE_NAME"));
					// DATA_TYPE is read as a long and converted to int through its string form.
					int jdbcTypeId = StringHelper.toInt(StringHelper.fromLong(RowReader.getLong(row, names.get("DATA_TYPE"))));
					TypeInfo typeInfo = new TypeInfo.Builder().setTypeId(jdbcTypeId).setTypeName(typeName).setSize(-1).build();
					
					
					ArrayList< String > extras = new ArrayList< String >();
					
					// extras is a flat list of alternating property names and values.
					extras.add("other:isCaseSensitive");
					// For the Phoenix flavor, a column counts as case sensitive when its name
					// differs from its upper-case form, so myCol gives true and MYCOL gives false.
					// Other flavors take the flag from the signature column at the COLUMN_NAME
					// index. A connection that is not case sensitive always gives false.
					if (caseSensitive)
					{
						if (config.flavor == ConnectionConfig.Flavor.Phoenix)
							extras.add(!StringHelper.areEqual(colName, StringHelper.toUpperCase(colName)) + "");
						else
							extras.add(StringHelper.fromBoolean(meta.getColumns(names.get("COLUMN_NAME")).getCaseSensitive()));
					}
					else
					{
						extras.add("false");
					}
					
					extras.add("other:internalName");
					extras.add(colName);
					
					int jtype = RowReader.toJdbcType(typeInfo);
					
					// array columns also carry their type name
					if (jtype == java.sql.Types.JAVA_OBJECT)
					{
						extras.add("other:arrayType");
						extras.add(typeName);
					}
					
					ColumnSizes sizes;
					try
					{
						// Default sizes for the JDBC type are the starting values; COLUMN_SIZE and
						// DECIMAL_DIGITS override them below when the row has them.
						sizes = helper.getSizes(jtype, -1, -1, -1);
					}
					catch(Exception ex)
					{
						throw ExceptionFactory.wrap(ex);
					}
					
					int cDisplaySize = sizes.displaySize;
					int cColumnSize = sizes.columnSize;
					int cNumberPlaces = sizes.numberPlaces;
					
					boolean isNumeric = 	jtype == java.sql.Types.DECIMAL ||
											jtype == java.sql.Types.NUMERIC ||
											jtype == java.sql.Types.DOUBLE || 
											jtype == java.sql.Types.FLOAT || 
											jtype == java.sql.Types.TINYINT ||
											jtype == java.sql.Types.BIGINT ||
											jtype == java.sql.Types.INTEGER || 
											jtype == java.sql.Types.SMALLINT ? true : false;
					
					Integer columnSizeIndex = names.get("COLUMN_SIZE");
					Integer decimalDigitsIndex = names.get("DECIMAL_DIGITS");
					
					// For numeric types COLUMN_SIZE becomes the display size, and otherwise the
					// column size. For example, an INTEGER with COLUMN_SIZE 10 keeps its default
					// column size and gets display size 10.
					if (!RowReader.isNull(row, columnSizeIndex))
					{
						if (isNumeric)
							cDisplaySize = (int)RowReader.getLong(row, columnSizeIndex);
						else
							cColumnSize = (int)RowReader.getLong(row, columnSizeIndex);
					}
					
					if (!RowReader.isNull(row, decimalDigitsIndex))
					{
						cNumberPlaces = (int)RowReader.getLong(row, decimalDigitsIndex);
					}
					
					// ORDINAL_POSITION is 1-based in the row but the index is 0-based, so position
					// 1 becomes 0. A KEY_SEQ above zero marks a key column, and a missing KEY_SEQ
					// label counts as 0.
					Column column = new ColumnInfo(	(int)RowReader.getLong(row, names.get("ORDINAL_POSITION")) - 1, 
											catalogName, 
											this.schema, 
											tableName, 
											tableName, 
											colName, 
											colName, 
											jtype, 
											0,
											cColumnSize,
											cDisplaySize,
											cNumberPlaces,
											false,
											false,
											false,
											RowReader.getBoolean(row, names.get("IS_NULLABLE")), 
											isView,
											(names.containsKey("KEY_SEQ") ? RowReader.getLong(row, names.get("KEY_SEQ")) : 0) > 0,
											RowReader.getBoolean(row, names.get("IS_AUTOINCREMENT")),
											RowReader.getString(row, names.get("REMARKS")),
											null,
											extras);
					
					colList.add(column);
				}
			}
			
			// Phoenix 4.16.0 and 5.1.2+ get an extra row timestamp column on non-SYSTEM tables
			if (	this.config.flavor == ConnectionConfig.Flavor.Phoenix && 
					(this.config.version.compareTo(ProductVersion.parse("4.16.0")) == 0 || 
					this.config.version.compareTo(ProductVersion.parse("5.1.2")) >= 0) &&
					!StringHelper.equalsIgnoreCase(schemaName, "SYSTEM") &&
					colList.size() > 0)
			{
				// The extra column is added only when at least one column was kept.
				ColumnSizes sizes;
				try
				{
					sizes = helper.getSizes(java.sql.Types.TIMESTAMP, -1, -1, -1);
				}
				catch(Exception ex)
				{
					throw ExceptionFactory.wrap(ex);
				}
				
				// These two properties mark the column as a time check column that can be ordered.
				ArrayList< String > extras = new ArrayList< String >();
				
				extras.add("other:IsTimeCheckColumn");
				extras.add("true");
				
				extras.add("other:CanOrderTimeCheckColumn");
				extras.add("true");
				
				// The index is rowCount, the number of rows in the frame whether kept or not. With
				// 5 rows at ordinals 1 to 5, the data columns take indexes 0 to 4 and this column
				// takes 5.
				Column column = new ColumnInfo(	rowCount,
										"CData",
										this.schema,
										tableName,
										tableName,
										"RowTimeStamp",
										"RowTimeStamp",
										java.sql.Types.TIMESTAMP,
										0,
										sizes.columnSize,
										sizes.displaySize,
										sizes.numberPlaces,
										false,
										false,
										false,
										false,
										false,
										false,
										false,
										"Timestamp of each row for phoenix created tables",
										null,
										extras);
				
				colList.add(column);				
			}
		}
		
		// When case sensitive, the list goes through the collection builder instead of being wrapped
		// directly.
		if (caseSensitive)
			return (ColumnList)ItemCollectionBuilder.buildCollection(colList, Column.class);
		
		// Otherwise the list is copied into an array and wrapped directly.
		return new ColumnList(colList.toArray(new Column[0]));
	}
}
