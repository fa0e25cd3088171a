package trigger

/**
 * A trigger's condition: the value at key compared to value with operator.
 */
data class FilterCondition(val value: Any?, val key: String, val operator: String)
