package entity

/**
 * A stored job result: its id, when it was taken, when it was stored (UTC milliseconds), its job
 * type, its data endpoint and the result as JSON.
 */
data class JobResultEntity(
    val id: Long,
    val timeOfResult: Long,
    val insertedAt: Long,
    val jobType: String,
    val dataEndpoint: String,
    val resultJson: String,
)
