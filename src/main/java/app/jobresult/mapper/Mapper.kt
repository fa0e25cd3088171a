/*
 * JobResultToStringMapper implements it with results as entities and JSON strings as models.
 */
package app.jobresult.mapper

/**
 * Maps a model to its entity (toEntity) and back (toModel). Either gives null when it can't map.
 * Both type parameters are "in" so that a mapper over wider types (SwitchableMapper's Any?)
 * serves where a narrower mapper is asked for.
 */
interface Mapper<in E, in M> {
    fun toEntity(model: M): @UnsafeVariance E?

    fun toModel(entity: E): @UnsafeVariance M?
}
