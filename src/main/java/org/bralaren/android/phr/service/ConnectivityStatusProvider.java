/*
 * Supplies the current ConnectivityState for a Context; ConnectivityFacade delegates to it.
 */
package org.bralaren.android.phr.service;

import android.content.Context;

public interface ConnectivityStatusProvider {
    ConnectivityState getNetworkState(Context context);
}
