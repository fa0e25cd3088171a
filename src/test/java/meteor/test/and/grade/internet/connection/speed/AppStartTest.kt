package meteor.test.and.grade.internet.connection.speed

import i8.AppServiceLocator
import lb.TaskListRepository
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The app's start under Robolectric (README, "Start the app"): the app made by the manifest starts
 * the SDK with -Dsdk.apiKey and -Dsdk.consent, and this prints what the SDK did.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun start() {
        val locator = AppServiceLocator.instance
        assertSame(RuntimeEnvironment.getApplication(), locator.getApplication())
        val config = locator.getConfigRepository().getCurrentConfig()
        val tasks = (locator.getTaskRepository() as TaskListRepository).getTasks()
        println("API key: " + locator.getTaskState().getApiKey())
        println("Consent given: " + locator.getConsentRepository().isConsentGiven())
        println("Config in use: id " + config.configId + ", hash '" + config.configHash + "', tasks " + config.taskConfig.tasks.map { it.name })
        println("Tasks scheduled: " + tasks.map { it.taskName + " " + it.schedule })
    }
}
