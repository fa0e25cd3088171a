/*
 * Declares an open, empty mapper class that subclasses may build on.
 */
package jobresult

open class JobResultDataMapper
