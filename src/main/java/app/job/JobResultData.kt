package app.job

/**
 * A job's result data as ResultStore keeps it under ResultKey.JOB_RESULT.
 */
class JobResultData
