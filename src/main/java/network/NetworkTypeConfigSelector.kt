/*
 * Maps a raw network type integer to its NetworkGroup through NetworkTypeUtils and returns the
 * matching TestConfig value. The when is used as an expression, so it must cover every group to
 * compile, and each group reads one config field.
 */
package network

import config.TestConfig
import networkutils.NetworkTypeUtils

/**
 * Selects the value from a [TestConfig] that applies to the network type.
 */
object NetworkTypeConfigSelector {

  fun valueForNetworkType(networkType: Int,
                          testConfig: TestConfig): Int {
    val networkGen = NetworkTypeUtils.toNetworkType(networkType)
    return when(networkGen) {
      NetworkTypeUtils.NetworkGroup.UNKNOWN -> testConfig.unknownValue
      NetworkTypeUtils.NetworkGroup.TWO_G -> testConfig.twoGValue
      NetworkTypeUtils.NetworkGroup.TWO_G_P -> testConfig.twoGPValue
      NetworkTypeUtils.NetworkGroup.THREE_G -> testConfig.threeGValue
      NetworkTypeUtils.NetworkGroup.THREE_G_P -> testConfig.threeGPValue
      NetworkTypeUtils.NetworkGroup.FOUR_G -> testConfig.fourGValue
    }
  }

}
