/*
 * Declares how an Endpoint delegate is attached and a Token is read back.
 */
package app.bridge;

import cd.Token;

public interface Connector {

    void attach(Endpoint delegate);

    Token getDelegate();
}
