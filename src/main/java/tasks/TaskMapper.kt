/*
 * Fixes JsonSerializer's type arguments to TaskEntity and TaskRunConfig and adds no members of its
 * own.
 */
package tasks

import app.jobresult.mapper.JsonSerializer
import config.TaskRunConfig
import entity.TaskEntity

interface TaskMapper : JsonSerializer<TaskEntity, TaskRunConfig>
