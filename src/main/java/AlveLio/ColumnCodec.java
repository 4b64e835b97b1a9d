/*
 * Pairs one encoder and two decoders with a precision and scale that go to every parse. decode and
 * decodeAlt turn a string into an object through different converters. normalize and normalizeAlt
 * run a decode and then encode, so both yield text in the single encoder's format.
 */
package AlveLio;

class ColumnCodec
{
	private final ValueConverter encoder;
	private final ValueConverter altDecoder;
	private final ValueConverter decoder;
	private final int precision;
	private final int scale;

	public ColumnCodec(ValueConverter encoder, ValueConverter altDecoder, ValueConverter decoder, int precision,
		int scale)
	{
		this.encoder = encoder;
		this.altDecoder = altDecoder;
		this.decoder = decoder;
		this.precision = precision;
		this.scale = scale;
	}

	public String encode(Object value)
	{
		return this.encoder.format(value);
	}

	public Object decode(String value) throws ProviderException
	{
		return this.decoder.parse(value, this.precision, this.scale);
	}

	/**
	 * For example, two input spellings of one value both come back as the encoder's one spelling.
	 * Any ProviderException from parsing passes straight out.
	 */
	public String normalize(String value) throws ProviderException
	{
		// Convert the string value to normalized format
		Object objectValue = this.decode(value);
		return this.encode(objectValue);
	}

	public Object decodeAlt(String value) throws ProviderException
	{
		return this.altDecoder.parse(value, this.precision, this.scale);
	}

	public String normalizeAlt(String value) throws ProviderException
	{
		// Convert the string value to normalized format
		Object objectValue = this.decodeAlt(value);
		return this.encode(objectValue);
	}
}
