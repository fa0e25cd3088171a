package app.repository

/** The run statistics of the tasks. */
interface TaskStatsRepository
