package AlveLio;

/** The session of a script connection; a host's connection supplies it. */
public interface SessionState {
}
