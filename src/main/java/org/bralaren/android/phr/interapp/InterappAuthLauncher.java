/*
 * Starts an authorization activity from the given Intent after refreshing the interapp repository.
 */
package org.bralaren.android.phr.interapp;

import android.content.Context;
import android.content.Intent;

import org.bralaren.android.phr.data.interapp.repository.InterappRepository;

public final class InterappAuthLauncher {
    private final InterappRepository interappRepository;

    public InterappAuthLauncher(InterappRepository interappRepository) {
        this.interappRepository = interappRepository;
    }

    public void launchAuthorization(Context context, Intent intent) {
        // The refresh runs first and synchronously, so the repository has been refreshed before
        // the activity starts.
        this.interappRepository.refresh();
        context.startActivity(intent);
    }
}
