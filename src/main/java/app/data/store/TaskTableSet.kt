/*
 * Bundles the data source, the running, scheduled and job-result tables, and the two mappers so
 * task storage code receives them as one object. The constructor's mappers are re-exposed typed as
 * JsonSerializer.
 */
package app.data.store

import app.jobresult.mapper.JsonSerializer
import config.TaskRunConfig
import database.DataSource
import entity.JobResultEntity
import entity.TaskEntity
import table.Table
import tasks.TaskMapper
import app.util.StringUtils

class TaskTableSet(
    val dataSource: DataSource,
    taskMapper: TaskMapper,
    jobResultMapper: StringUtils,
    val currentlyRunningTasksTable: Table<TaskEntity>,
    val scheduledTasksTable: Table<TaskEntity>,
    val jobResultsTable: Table<JobResultEntity>,
) {
    val taskMapper: JsonSerializer<TaskEntity, TaskRunConfig> = taskMapper
    val jobResultMapper: JsonSerializer<JobResultEntity, TaskRunConfig> = jobResultMapper
}
