/*
 * A single-method contract, so one conversion function is enough to implement it.
 */
package app.jobresult.mapper

/**
 * Turns a T into its serialised form R.
 */
interface JsonSerializer<T, R> {
    fun serialize(o: T): R
}
