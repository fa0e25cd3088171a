/*
 * Converts OperatorNetwork to and from JSON with Moshi. fromJson looks up each key's index in
 * options, reads the value with the adapter field for its type and skips keys it does not know. It
 * then builds the model and throws if networkId or name never appeared. toJson passes all six
 * fields to the writer in a fixed order.
 */
package meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util

class OperatorNetworkJsonAdapter(moshi: Moshi) : JsonAdapter<OperatorNetwork>() {
    /**
     * The position of each name here must match the index branches in fromJson: for example, index
     * 2 is hexColor.
     */
    val options: JsonReader.Options = JsonReader.Options.of(
        "networkId",
        "name",
        "hexColor",
        "twitterHandle",
        "logoUrlSmall",
        "logoUrlLarge"
    )

    val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "networkId")

    val nameAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

    /**
     * One String adapter reads all four optional fields, so an explicit JSON null is stored as
     * null and not as "".
     */
    val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "hexColor")

    override fun fromJson(reader: JsonReader): OperatorNetwork {
        var networkId: Int? = null
        var name: String? = null
        // Fields absent from the JSON keep the model's default of ""
        var hexColor: String? = ""
        var twitterHandle: String? = ""
        var logoUrlSmall: String? = ""
        var logoUrlLarge: String? = ""
        reader.beginObject()
        // If a key appears twice, the later value overwrites the earlier one.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null for a required field fails at once with unexpectedNull. A
                // missing key fails only after endObject, with missingProperty.
                0 -> networkId = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("networkId", "networkId", reader)
                1 -> name = nameAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("name", "name", reader)
                2 -> hexColor = nullableStringAdapter.fromJson(reader)
                3 -> twitterHandle = nullableStringAdapter.fromJson(reader)
                4 -> logoUrlSmall = nullableStringAdapter.fromJson(reader)
                5 -> logoUrlLarge = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Optional fields pass through as they were read: "" when absent, null when the JSON held
        // null.
        return OperatorNetwork(
            networkId = (networkId
                ?: throw Util.missingProperty("networkId", "networkId", reader)),
            name = (name ?: throw Util.missingProperty("name", "name", reader)),
            hexColor = hexColor,
            twitterHandle = twitterHandle,
            logoUrlSmall = logoUrlSmall,
            logoUrlLarge = logoUrlLarge
        )
    }

    override fun toJson(writer: JsonWriter, value: OperatorNetwork?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("networkId")
        intAdapter.toJson(writer, value.networkId)
        writer.name("name")
        nameAdapter.toJson(writer, value.name)
        writer.name("hexColor")
        nullableStringAdapter.toJson(writer, value.hexColor)
        writer.name("twitterHandle")
        nullableStringAdapter.toJson(writer, value.twitterHandle)
        writer.name("logoUrlSmall")
        nullableStringAdapter.toJson(writer, value.logoUrlSmall)
        writer.name("logoUrlLarge")
        nullableStringAdapter.toJson(writer, value.logoUrlLarge)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(OperatorNetwork)"
}
