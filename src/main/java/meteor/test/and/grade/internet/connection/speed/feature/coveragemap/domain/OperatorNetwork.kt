/*
 * Holds one operator network parsed from JSON. networkId and name are required, and the four
 * optional strings default to empty.
 */
package meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OperatorNetwork(
    val networkId: Int,
    val name: String,
    val hexColor: String? = "",
    val twitterHandle: String? = "",
    val logoUrlSmall: String? = "",
    val logoUrlLarge: String? = ""
)
