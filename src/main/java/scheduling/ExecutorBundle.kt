package scheduling

import device.DeviceSdk
import executor.DirectExecutor
import java.util.concurrent.Executor

/**
 * Readers must cast each slot to the type set by the constructor that was used.
 */
class ExecutorBundle {

  // Both constructors fill the same two slots with their own dependencies.
  val executor: Any
  val directExecutor: Any

  constructor(fiveGFieldExtractors: ScheduledTaskLoader, deviceSdk: DeviceSdk) {
    executor = fiveGFieldExtractors
    directExecutor = deviceSdk
  }

  constructor(executor: Executor, directExecutor: DirectExecutor) {
    this.executor = executor
    this.directExecutor = directExecutor
  }
}
