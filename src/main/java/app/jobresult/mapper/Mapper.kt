package app.jobresult.mapper

/**
 * Maps a model M to its stored form E and back. Both type parameters are "in" so that a mapper
 * over wider types (SwitchableMapper's Any?) serves where a narrower mapper is asked for; the
 * caller's result type then casts what comes back.
 */
interface Mapper<in E, in M> {
    fun toEntity(`object`: M): @UnsafeVariance E

    fun toModel(entity: E): @UnsafeVariance M
}
