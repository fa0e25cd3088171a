/*
 * Holds one CrashReporter instance, exposed as a read-only property.
 */
package app.diagnostics2

import crash.CrashReporter

class CrashReporterHolder(
    val crashReporter: CrashReporter,
)
