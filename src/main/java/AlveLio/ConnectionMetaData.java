package AlveLio;

/** The metadata of a script connection; a host's connection supplies it. */
public interface ConnectionMetaData {
}
