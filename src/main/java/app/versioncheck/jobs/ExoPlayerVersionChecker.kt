package app.versioncheck.jobs

open class ExoPlayerVersionChecker
