package AlveLio;

import java.util.List;

/** Something that runs one exchange with the server and can report the result sets it got. */
public interface ProtocolHandler
{
	void execute() throws Exception;

	List<ResultSetInfo> getResults() throws Exception;
}
