/*
 * Gives each request one entry point, run, which takes no arguments and returns nothing.
 */
package ja

/**
 * One thing the app asks the SDK to do.
 */
interface Command {
    fun run()
}
