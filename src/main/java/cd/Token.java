package cd;

/**
 * What a Connector hands back as its delegate.
 */
public interface Token {
}
