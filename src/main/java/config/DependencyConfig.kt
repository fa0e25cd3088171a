package config

/**
 * The remote config's settings for the SDK's optional dependencies.
 */
class DependencyConfig
