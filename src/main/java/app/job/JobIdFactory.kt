package app.job

import java.util.concurrent.atomic.AtomicLong

/**
 * Gives the ids of job results. Ids start at the time the factory is made and go up by one, so
 * they stay unique for the factory's life.
 */
open class JobIdFactory {
    private val lastId = AtomicLong(System.currentTimeMillis())

    open fun createId(): Long = lastId.incrementAndGet()
}
