package app.jobresult.mapper

/** Maps stored entities to models; null when an entity maps to none. */
interface Mapper<E, M> {
    fun toModel(entity: E): M?
}
