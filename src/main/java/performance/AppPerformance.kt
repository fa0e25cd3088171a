package performance

/**
 * An app's performance data, paired with the app in AppInfo.
 */
open class AppPerformance
