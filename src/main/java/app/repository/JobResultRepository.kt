package app.repository

/** The results of the jobs. */
interface JobResultRepository
