package app.jobresult.mapper

interface JsonSerializer<A, B>
