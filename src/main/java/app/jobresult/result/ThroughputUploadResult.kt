package app.jobresult.result

// The upload test's result is its throughput record.
typealias ThroughputUploadResult = app.result.ThroughputRecord
