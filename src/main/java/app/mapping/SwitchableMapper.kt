/*
 * Converts in both directions between two pairs of types, with the mode fixed at construction
 * picking the pair. Mode 0 turns a TaskDataUsage into a TestResultEntity, storing numbers and
 * collection time as strings and the network generation by name, and toModel parses them back. Any
 * other mode turns a TestResultDto into a SpeedTestResult. It turns a SpeedTestResult back into a
 * TestResultDto with summary statistics computed from its sample list. Both methods take Any?, so
 * passing an object of the other mode's type fails the cast at run time.
 */
package app.mapping

import entity.TestResultEntity
import app.jobresult.mapper.Mapper
import networktype.NetworkType
import app.speedtest.SpeedTest
import app.speedtest.SpeedTest.SpeedTestResult
import app.testresult.TestResultDto
import datausage.TaskDataUsage
import org.json.JSONArray
import java.text.DecimalFormat
import java.text.Format
import java.util.Collections

/**
 * mode is checked on every call, and only the value 0 selects the data usage pair.
 */
class SwitchableMapper(@JvmField val mode: Int) : Mapper<Any?, Any?> {

    /**
     * In mode 0 a null input gives null; in any other mode the cast to the non-null TestResultDto
     * throws on null.
     */
    override fun toEntity(`object`: Any?): Any? {
        return when (mode) {
            0 -> {
                val model = `object` as TaskDataUsage? ?: return null
                // The first argument is always -1 here, and each number is stored through
                // toString, so a value such as 1024L becomes "1024".
                TestResultEntity(-1,
                                    taskName = model.taskName,
                                    networkType = model.networkType,
                                    networkConnectionType = model.networkConnectionType,
                                    networkGeneration = model.networkGeneration.name,
                                    collectionTime = model.collectionTime.toString(),
                                    foregroundExecutionCount = model.foregroundExecutionCount,
                                    backgroundExecutionCount = model.backgroundExecutionCount,
                                    foregroundDataUsage = model.foregroundDataUsage.toString(),
                                    backgroundDataUsage = model.backgroundDataUsage.toString(),
                                    foregroundDownloadDataUsage = model.foregroundDownloadDataUsage.toString(),
                                    backgroundDownloadDataUsage = model.backgroundDownloadDataUsage.toString(),
                                    foregroundUploadDataUsage = model.foregroundUploadDataUsage.toString(),
                                    backgroundUploadDataUsage = model.backgroundUploadDataUsage.toString(),
                                    excludedFromSdkDataUsageLimits = model.excludedFromSdkDataUsageLimits)
            }
            else -> {
                val testResult = `object` as TestResultDto
                SpeedTestResult(testResult.key,
                                   testResult.value,
                                   testResult.type,
                                   testResult.name,
                                   testResult.rawJsonResults)
            }
        }
    }

    /**
     * Mode 0 reverses toEntity, and each toLong throws NumberFormatException if a stored string
     * isn't a whole number.
     */
    override fun toModel(entity: Any?): Any? {
        return when (mode) {
            0 -> {
                val entity = entity as TestResultEntity? ?: return null
                TaskDataUsage(taskName = entity.taskName,
                              networkType = entity.networkType,
                              networkConnectionType = entity.networkConnectionType,
                              networkGeneration = NetworkType.fromName(entity.networkGeneration),
                              collectionTime = entity.collectionTime.toLong(),
                              foregroundExecutionCount = entity.foregroundExecutionCount,
                              backgroundExecutionCount = entity.backgroundExecutionCount,
                              foregroundDataUsage = entity.foregroundDataUsage.toLong(),
                              backgroundDataUsage = entity.backgroundDataUsage.toLong(),
                              foregroundDownloadDataUsage = entity.foregroundDownloadDataUsage.toLong(),
                              backgroundDownloadDataUsage = entity.backgroundDownloadDataUsage.toLong(),
                              foregroundUploadDataUsage = entity.foregroundUploadDataUsage.toLong(),
                              backgroundUploadDataUsage = entity.backgroundUploadDataUsage.toLong(),
                              excludedFromSdkDataUsageLimits = entity.excludedFromSdkDataUsageLimits)
            }
            else -> {
                val testResult = entity as SpeedTestResult
                val config = testResult.config
                val key = config.key
                val value = config.value
                val type = testResult.type
                // For the median, 12.34567 times 1000 truncates to 12345 and gives back 12.345;
                // with no samples it is -1 times 1000 divided by 1000, which is -1.
                val average = testResult.average()
                // Median, truncated to three decimals
                val percentile = ((if (testResult.results != null && testResult.results.isNotEmpty()) SpeedTest.percentile(50, testResult.results) else -1f) * 1000f).toInt() / 1000f
                // Smallest non-negative sample; -1 when there is none.
                var min = -1f
                // For samples [-1, 3, 2] the minimum is 2. For [-1, -2] no sample qualifies, so
                // min stays at Float.MAX_VALUE and the check after the loop resets it to -1.
                if (testResult.results != null && testResult.results.isNotEmpty()) {
                    min = Float.MAX_VALUE
                    for (f in testResult.results) {
                        if (f >= 0f && f < min) {
                            min = f
                        }
                    }
                    if (min == Float.MAX_VALUE) min = -1f
                }
                // max takes every sample, negatives included, unlike min; -1 when the list is
                // empty.
                val max = if (testResult.results != null && testResult.results.isNotEmpty()) Collections.max(testResult.results) else -1f
                val numSamples = testResult.results.size
                val rawResults = testResult.results
                // rawJsonArray keeps each sample as JSONArray writes it, without the three-decimal
                // formatting used for jsonResults below.
                val jsonArray = JSONArray()
                for (result in rawResults) {
                    jsonArray.put(result)
                }
                val rawJsonArray = jsonArray.toString()
                val name = testResult.name
                // packetLoss is the share of samples above zero: [0, 5, 0, 7] gives 2 / 4 = 0.5,
                // and an empty list gives -1.
                val packetLoss = if (testResult.results != null && testResult.results.isNotEmpty()) testResult.results.count { it > 0f } / testResult.results.size.toFloat() else -1f
                val results = testResult.results
                // DecimalFormat follows the default locale, which may use a comma as decimal
                // separator. Replacing commas with dots below keeps the decimal point a dot in
                // every locale.
                val decimalFormat: Format = DecimalFormat("0.000")
                val stringBuilder = StringBuilder()
                val count = results.size
                for (i in 0 until count) {
                    val element = results[i]
                    var text = element.toString()
                    // If format rejects the value with IllegalArgumentException, the element's own
                    // toString is kept.
                    try {
                        text = decimalFormat.format(element)
                    } catch (e: IllegalArgumentException) {
                    }

                    stringBuilder.append(text.replace(",", "."))
                    if (i < count - 1) {
                        stringBuilder.append(", ")
                    }
                }
                // Removing every space turns "1.000, 2.500" into "[1.000,2.500]".
                var jsonResults = "[" + stringBuilder.toString().replace(" ", "") + "]"

                // min and max are rounded to whole numbers, so a minimum of 2.6 is stored as 3 and
                // -1 stays -1.
                TestResultDto(key = key,
                              value = value,
                              type = type,
                              average = average,
                              percentile = percentile,
                              min = Math.round(min),
                              max = Math.round(max),
                              numSamples = numSamples,
                              jsonResults = jsonResults,
                              name = name, packetLoss = packetLoss, rawJsonResults = rawJsonArray)
            }
        }
    }
}
