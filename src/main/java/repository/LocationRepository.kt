package repository

/** The device's locations. */
interface LocationRepository
