/*
 * Builds FetchManager instances with a fixed interval in minutes. Each one receives a new
 * GetAuthenticatedProvidersAndUsersUseCase made from the given log and provider repositories.
 */
package org.bralaren.android.phr.worker.datafetch;

import android.app.Application;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository;
import org.bralaren.android.phr.data.log.LogRepository;
import org.bralaren.android.phr.selectprovider.GetAuthenticatedProvidersAndUsersUseCase;

public final class FetchManagerFactory { private final long intervalMinutes;
  
  public FetchManagerFactory(long intervalMinutes) { super();
    this.intervalMinutes = intervalMinutes; }
  
  // Default-argument constructor: bit 0 of the mask selects the 15 minute default interval.
  public FetchManagerFactory(long intervalMinutes, int mask, DefaultConstructorMarker marker) {
    // With mask 1 the passed interval is ignored: (30, 1, null) yields 15, while (30, 0, null)
    // yields 30.
    this((mask & 1) != 0 ? 15L : intervalMinutes); }
  
  public final FetchManager create(Application application, SMARTDataProviderRepository dataProviderRepository, LogRepository logRepository) { Intrinsics.checkNotNullParameter(application, "application");
    Intrinsics.checkNotNullParameter(dataProviderRepository, "dataProviderRepository");
    Intrinsics.checkNotNullParameter(logRepository, "logRepository");
    // Each call makes a new use case and manager. Their scheduled flags are separate, but they
    // share WorkManager's unique work names.
    return new FetchManager(application, new GetAuthenticatedProvidersAndUsersUseCase(logRepository, dataProviderRepository), intervalMinutes); }
  
  }
