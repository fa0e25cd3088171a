/*
 * The values of one remote config: identifiers and hash, cohort, overrides, task settings and
 * service-state settings, the last defaulting to ServiceStateConfig().
 */
package config

data class RemoteConfig(
    val lastModifiedAt: String,
    val metaId: Int,
    val configId: Int,
    val configHash: String,
    val cohortId: String,
    val overrides: ConfigOverrides,
    val taskConfig: TaskConfig,
    val serviceStateConfig: ServiceStateConfig = ServiceStateConfig(),
)
