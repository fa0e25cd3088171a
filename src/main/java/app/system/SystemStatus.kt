package app.system

/** The state of the device the tasks run on. */
interface SystemStatus
