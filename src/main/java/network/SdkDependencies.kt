/*
 * Gathers the repositories, device information, factories and version helpers the SDK needs into
 * one object, along with a settable telephony and a fixed SDK version string. Each dependency
 * comes in through the constructor and is exposed as a read-only property.
 */
package network

import dependencies.DependenciesChecker
import versions.DependencyVersion
import device.DeviceHardware
import device.DeviceSdk
import device.ParentApplication
import livecheck.LiveVideoCheckerFactory
import z4.TelephonyFactory
import repository.ConfigRepository
import repository.LocationRepository
import repository.PrivacyRepository
import repository.TaskState
import telephony.Telephony

/**
 * This class list the required dependencies for the SDK to work.
 * This is more like a service locator than a dependency injection approach.
 */
class SdkDependencies(val privacyRepository: PrivacyRepository,
                      val secureInfoRepository: TaskState,
                      val configRepository: ConfigRepository,
                      val deviceSdk: DeviceSdk,
                      val deviceHardware: DeviceHardware,
                      val installationInfoRepository: LiveVideoCheckerFactory,
                      val parentApplication: ParentApplication,
                      val telephonyFactory: TelephonyFactory,
                      val locationRepository: LocationRepository,
                      val dependencyVersion: DependencyVersion,
                      val dependenciesChecker: DependenciesChecker) {

  /**
   * Not set by the constructor. It must be assigned before it is first read, or Kotlin throws
   * UninitializedPropertyAccessException.
   */
  lateinit var telephony: Telephony
  /**
   * Fixed string constant, the same for every instance.
   */
  val sdkVersionCode = "85.1.2"

}
