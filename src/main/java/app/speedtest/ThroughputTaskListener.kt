package app.speedtest

interface ThroughputListener2 {
    fun onTestStarted(result: ThroughputResult)

    fun onTestComplete(result: ThroughputResult)

    fun onTestError(result: ThroughputResult?)
}
