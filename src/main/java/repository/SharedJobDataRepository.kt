package repository

/** Data the jobs of a task share. */
interface SharedJobDataRepository
