/*
 * A one-method contract for anything whose status is an enum value.
 */
package app.jobstatus

/**
 * Something with a status, which JobStatusNameExtractor gives by name.
 */
interface JobStatusSource {
    fun status(): Enum<*>
}
