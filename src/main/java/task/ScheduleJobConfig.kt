package task

import videotest.VideoConfig

/**
 * The configuration a scheduled job runs with.
 */
class ScheduleJobConfig(val taskConfig: TestTaskConfig)

/**
 * The settings of each kind of test.
 */
class TestTaskConfig(val videoConfig: VideoConfig)
