package scheduling

import database.ScheduledTasksTable
import device.DeviceSdk
import app.jobresult.mapper.Mapper
import nrstate.NrStateReader
import nrstate.NrStateRegexMatcher
import nrstate.PhoneDataSource
import storage.DataSource
import store.TaskStore
import task.Task

/**
 * Each constructor fills the three Any slots with different types, so every method casts and works
 * only for instances built by the matching constructor.
 */
class ScheduledTaskLoader {

  // Both constructors fill the same three slots with their own dependencies.
  val dataSource: Any
  val taskMapper: Any
  val scheduledTasksTable: Any?

  constructor(nrStateRegexMatcher: NrStateRegexMatcher,
              deviceSdk: DeviceSdk,
              phoneDataSource: PhoneDataSource?) {
    dataSource = nrStateRegexMatcher
    taskMapper = deviceSdk
    scheduledTasksTable = phoneDataSource
  }

  constructor(dataSource: DataSource,
              taskMapper: Mapper<*, *>,
              scheduledTasksTable: ScheduledTasksTable) {
    this.dataSource = dataSource
    this.taskMapper = taskMapper
    this.scheduledTasksTable = scheduledTasksTable
  }

  /**
   * Creates an [NrStateReader] from the values given to the first constructor.
   */
  fun newTask(): NrStateReader = NrStateReader(
      dataSource as NrStateRegexMatcher,
      taskMapper as DeviceSdk,
      scheduledTasksTable as PhoneDataSource?)

  /**
   * Loads scheduled tasks from the data source.
   */
  fun loadTasks(): ArrayList<Task> {
    // Requires dataSource to be a TaskStore. Locking on it serialises loads that share one store.
    val store = dataSource as TaskStore
    synchronized(store) {
      val ids = TaskStore.Query.scheduledTaskIds(store, scheduledTasksTable as ScheduledTasksTable)
      // Keeps the order of ids, one looked-up Task per id.
      return ids.mapTo(ArrayList()) { (taskMapper as Mapper<Any?, Any?>).toModel(it) as Task }
    }
  }
}
