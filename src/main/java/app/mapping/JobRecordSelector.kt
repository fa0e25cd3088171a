package app.mapping

import task.BaseTask

/**
 * Returns the job record of the given task.
 */
object JobRecordSelector : (BaseTask) -> Any? {
    /**
     * Returns whatever jobRecord() gives, including null.
     */
    override fun invoke(task: BaseTask): Any? = task.jobRecord()
}
