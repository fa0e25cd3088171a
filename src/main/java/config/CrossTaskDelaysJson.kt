package config

import crash.CrashReporter
import gb.DelayConfigMapper

/**
 * The mapper of the config's cross-task delays, with the reporter of its failures.
 */
class CrossTaskDelaysJson(val primary: DelayConfigMapper, val secondary: CrashReporter)
