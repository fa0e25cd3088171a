package common

/**
 * The YouTube data source; JobResultMappers hands one to the latency mapper as its date
 * converter.
 */
open class YouTubeDataSource
