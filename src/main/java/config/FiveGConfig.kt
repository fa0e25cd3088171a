package config

/**
 * The 5G settings: regexes whose first group picks the NR state, the data bearer's radio
 * technology and the NR frequency range out of a ServiceState's text.
 */
data class FiveGConfig(
    val nrStateRegex: String = "nrState=(\\w+)",
    val nrBearerRegex: String = "getRilDataRadioTechnology=\\d+\\((\\w+)\\)",
    val nrFrequencyRangeRegex: String = "mNrFrequencyRange=(\\w+)",
)
