/*
 * Declares a named component that can be started, stopped and reset.
 */
package app.control;

public interface Channel {

    String getName();

    void start();

    void stop();

    void reset();
}
