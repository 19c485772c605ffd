package org.bralaren.android.phr.data.rootdetection

import android.content.Context
import com.scottyab.rootbeer.RootBeer

class DefaultRootDetectionRepository(private val rootCheckingEnabled: Boolean) :
    RootDetectionRepository {

  override fun isDeviceRooted(context: Context): Boolean {
    val rootBeer = RootBeer(context)
    rootBeer.setLogging(false)
    // If rootCheckingEnabled is false, this is always false and isRooted() is never called.
    return rootCheckingEnabled && rootBeer.isRooted()
  }
}
