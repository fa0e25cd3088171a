package config

import i8.ServiceLocator

class ConfigUpdater(private val serviceLocator: ServiceLocator) {
    /**
     * Makes the given config response the current config and stores it. JSON that does not parse
     * leaves the current config.
     */
    fun setConfigJson(configJson: String) {
        val result = serviceLocator.configResponseParser.parseConfigResponse(configJson)
        if (result is ConfigResult.Success) {
            serviceLocator.getConfigRepository().saveBackConfig(result)
        }
    }
}
