/*
 * Event sink contract for writing record content: string, text and name fields by id, integers and
 * bytes, key-value pairs, chunked binary records, and whole records with type, header and body.
 */
package AlveLio;

public interface VirtualRecordWriter extends EventSink
{
	void writeStringField(int field_id, String value);
	void writeTextField(int field_id, String value);
	void writeIntField(int value);
	void writeNameField(int field_id, String value);
	void writeKeyValue(String key, String value);
	void writeByteField(int value);
	void writeBinaryRecord(int field_id, long length, int chunk_id, byte[] data);
	void writeBinaryValue(String key, byte[] data);
	void writeFullRecord(String field_id, String type, String header, byte[] body);
}
