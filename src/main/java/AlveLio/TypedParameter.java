/*
 * Describes a named parameter with an optional alias, description, type, format, default value and
 * wildcard flag, and holds its current value.
 */
package AlveLio;

class TypedParameter 
{
	private String name;
	private String alias;
	private boolean wildcard = false;
	private String description;
	/**
	 * The constructor always assigns type, so a null argument leaves it null despite this
	 * initializer.
	 */
	private Class< ? > type = String.class;
	private String format;
	private Object defaultValue;
	
	private Object value;
	
	public String getName()
	{
		return name;
	}
	
	public String getDisplayName()
	{
		// A non-empty alias replaces the name for display, and a wildcard adds a trailing star.
		// For example, name id with alias key and wildcard set gives key*.
		if (StringHelper.isNullOrEmpty(alias))
			return wildcard ? name + "*" : name;
		
		return wildcard ? alias + "*" : alias;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public Class< ? > getType()
	{
		return type;
	}
	
	public String getFormat()
	{
		return format;
	}
	
	public Object getValue()
	{
		// Reading while no value is set stores the default as the value, so the default then
		// behaves as if it had been set.
		if (value == null && defaultValue != null)
			value = defaultValue;
		
		return value;
	}
	
	public void setValue(Object value)
	{
		this.value = value;
	}
	
	public boolean isWildcard()
	{
		return wildcard;
	}
	
	public TypedParameter(String name, String alias, String description, Class< ? > type, String format, Object defaultValue, boolean wildcard)
	{
		this.name = name;
		this.alias = alias;
		this.description = description;
		this.type = type;
		this.format = format;
		this.defaultValue = defaultValue;
		this.wildcard = wildcard;
	}
}
