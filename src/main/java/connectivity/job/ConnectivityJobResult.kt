/*
 * Holds one job's outcome as a list of connectivity assistant results plus an entity id, on top of
 * the common job fields. It writes those two extra entries into a JSON object that the caller
 * supplies.
 */
package connectivity.job

import assistant.ConnectivityAssistantResult
import app.job.base.JobResult
import org.json.JSONArray
import org.json.JSONObject

data class ConnectivityJobResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val connectivityAssistantResults: List<ConnectivityAssistantResult>,
    val entityId: String,
) : JobResult() {

    override fun addToJson(jsonObject: JSONObject) {
        val crArray = JSONArray()
        connectivityAssistantResults.forEach {
            // Each result's toJson() is rendered to text and reparsed into a fresh JSONObject;
            // text that is not a JSON object makes the constructor throw JSONException.
            crArray.put(JSONObject(it.toJson().toString()))
        }
        // These two keys equal KEY and KEY_ENTITY_ID in ConnectivityJobResultMapper, which reads
        // them back.
        jsonObject.put("CONNECTIVITY_ASSISTANT_JOB_RESULT", crArray)
        jsonObject.put("CONNECTIVITY_ASSISTANT_ENTITY_ID", entityId)
    }

    override fun toString(): String =
        "ConnectivityAssistantJobResult(id=$id, taskId=$taskId, taskName=$taskName, jobType=$jobType, " +
            "dataEndpoint=$dataEndpoint, timeOfResult=$timeOfResult, " +
            "connectivityAssistantResults=$connectivityAssistantResults, entityId=$entityId)"


    companion object {

        fun withId(
            common: ConnectivityJobResult,
            id: Long
        ): ConnectivityJobResult {
            // Works like copy(id = id): only the id changes, and the result list is the same
            // reference as in common.
            return ConnectivityJobResult(
                id = id,
                taskId = common.taskId,
                taskName = common.taskName,
                jobType = common.jobType,
                dataEndpoint = common.dataEndpoint,
                timeOfResult = common.timeOfResult,
                connectivityAssistantResults = common.connectivityAssistantResults,
                entityId = common.entityId
            )
        }

    }
}
