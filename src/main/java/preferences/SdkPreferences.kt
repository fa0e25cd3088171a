package preferences

import keyvalue.KeyValueRepository

/** The strings the SDK keeps for an SDK running inside it. */
interface SdkPreferences : KeyValueRepository

/** SdkPreferences kept in the given store. */
class SdkPreferenceRepository(store: KeyValueRepository) : SdkPreferences, KeyValueRepository by store
