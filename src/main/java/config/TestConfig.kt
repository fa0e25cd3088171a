package config

/**
 * One value of a test setting for each network group.
 */
data class TestConfig(
    val unknownValue: Int,
    val twoGValue: Int,
    val twoGPValue: Int,
    val threeGValue: Int,
    val threeGPValue: Int,
    val fourGValue: Int,
)
