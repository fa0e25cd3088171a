/*
 * Picks configs at random from one Random shared by all calls; java.util.Random is thread-safe.
 */
package app.config.selector

import java.util.Random

object ConfigSelector {
    private val random = Random()

    /** One of the configs, each as likely as the others; null when there is none. */
    fun <T> selectConfig(configs: List<T>): T? =
        if (configs.isEmpty()) null else configs[random.nextInt(configs.size)]
}
