package app.util

import app.entity.JobResultEntity
import app.jobresult.mapper.JsonSerializer
import config.TaskRunConfig

open class StringUtils : JsonSerializer<JobResultEntity, TaskRunConfig>
