package app.jobresult.mapper

/**
 * Maps a model to its entity (toEntity) and back (toModel). Either gives null when it can't map.
 */
interface Mapper<E, M> {
    fun toEntity(model: M): E?

    fun toModel(entity: E): M?
}
