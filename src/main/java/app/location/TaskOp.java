/*
 * Executable operation whose request can be read and replaced; RemovalOp refuses replacement.
 */
package app.location;

public interface TaskOp {
   void setRequest(k4.i_2 request);

   k4.i_2 getRequest();

   void execute();
}
