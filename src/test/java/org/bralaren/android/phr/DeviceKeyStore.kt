package org.bralaren.android.phr

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import stubs.keystore.AndroidKeyStoreStandIn

/** The device's keystore is there before the app is created, as on a device: Robolectric runs this before each test's Application. */
class DeviceKeyStore : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() = AndroidKeyStoreStandIn.install()
}
