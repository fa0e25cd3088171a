package app.jobresult.mapper

/**
 * Maps a model M to its stored entity E and back.
 */
interface Mapper<E, M> {
    fun toEntity(model: M): E
    fun toModel(entity: E): M
}
