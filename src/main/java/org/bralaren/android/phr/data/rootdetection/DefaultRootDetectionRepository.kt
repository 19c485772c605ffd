package org.bralaren.android.phr.data.rootdetection

import android.content.Context
import com.scottyab.rootbeer.RootBeer

class DefaultRootDetectionRepository(private val rootCheckingEnabled: Boolean) :
    RootDetectionRepository {

  override fun isDeviceRooted(context: Context): Boolean {
    val rootBeer = RootBeer(context)
    rootBeer.q(false)
    // If rootCheckingEnabled is false, this is always false and n() is never called.
    return rootCheckingEnabled && rootBeer.n()
  }
}
