package AlveLio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Base64;

/**
 * Turns the metadata info classes into text for the cache's "data" column and back, keeping every
 * field and option.
 */
public class MetadataSerializer {
    public String serialize(Serializable item) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // Every object reachable from item must be Serializable, or writeObject throws
            // NotSerializableException.
            out.writeObject(item);
        }
        // Base64 turns the binary stream into text for the data column.
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    public <T> T deserialize(String text, Class<T> type) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)))) {
            // A stored object of another class makes cast throw ClassCastException.
            return type.cast(in.readObject());
        }
    }
}
