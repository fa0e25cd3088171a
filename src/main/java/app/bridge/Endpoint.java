package app.bridge;

/**
 * What a Connector is attached to.
 */
public interface Endpoint {
}
