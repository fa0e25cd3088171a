package nrstate

/** Finds the 5G NR state in the device's service state text. */
open class NrStateRegexMatcher
