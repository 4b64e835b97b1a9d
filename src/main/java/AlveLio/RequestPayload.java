package AlveLio;

import com.google.protobuf.Message;
import org.apache.calcite.avatica.proto.Common;

/** A request message wrapped in the WireMessage that the Avatica server reads. */
public class RequestPayload
{
  private final Message message;

  public RequestPayload(Message message)
  {
    this.message = message;
  }

  public byte[] getData()
  {
    // Serialized on every call; the name identifies the request type the wrapped bytes are read
    // as.
    return Common.WireMessage.newBuilder()
        .setName(ProtocolRequests.requestClassName(ProtocolRequests.getTypeName(message)))
        .setWrappedMessage(message.toByteString())
        .build().toByteArray();
  }
}
