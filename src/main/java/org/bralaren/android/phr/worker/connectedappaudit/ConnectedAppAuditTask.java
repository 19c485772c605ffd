/*
 * Gathers the steps of a connected-app audit behind one object: listing consented app ids and
 * connections, fetching client-app metadata and interface elements, saving those elements,
 * checking whether a connection's app is still installed, and closing a connection. Each
 * suspending method forwards to exactly one of six injected collaborators, and the caller chooses
 * the order of the steps. The Unit-returning wrappers drop their use case's own result and pass
 * through only the coroutine-suspended marker, so callers learn nothing beyond completion.
 */
package org.bralaren.android.phr.worker.connectedappaudit;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.base.WorkerModel;
import org.bralaren.android.phr.data.interapp.models.ClientApplicationMetadata;
import org.bralaren.android.phr.data.interapp.models.Connection;
import org.bralaren.android.phr.interapp.ClientApplicationInterfaceFetcher;
import org.bralaren.android.phr.interapp.ClientApplicationMetadataFetcher;
import org.bralaren.android.phr.interapp.ConnectionCloseUseCase;
import org.bralaren.android.phr.interapp.ConnectionFetcher;
import org.bralaren.android.phr.interapp.ConnectionIdFetcher;
import org.bralaren.android.phr.interapp.SaveClientAppInterfaceElementsUseCase;

/**
 * All six collaborators are set once in the constructor and never replaced.
 */
public final class ConnectedAppAuditTask extends WorkerModel { private final ConnectionCloseUseCase closeConnectionUseCase;
  private final ConnectionIdFetcher getAllConsentedAppIdsUseCase;
  private final ConnectionFetcher getConnectionUseCase;
  private final ClientApplicationInterfaceFetcher getClientApplicationInterfaceElements;
  private final ClientApplicationMetadataFetcher getClientApplicationMetadataUseCase;
  private final SaveClientAppInterfaceElementsUseCase saveClientAppInterfaceElementsUseCase;
  
  /**
   * Each argument is null-checked before any field is assigned. A null collaborator fails with its
   * parameter name, and no instance is returned.
   */
  public ConnectedAppAuditTask(ConnectionFetcher getConnectionUseCase, ConnectionCloseUseCase closeConnectionUseCase, SaveClientAppInterfaceElementsUseCase saveClientAppInterfaceElementsUseCase, ConnectionIdFetcher getAllConsentedAppIdsUseCase, ClientApplicationMetadataFetcher getClientApplicationMetadataUseCase, ClientApplicationInterfaceFetcher getClientApplicationInterfaceElements) {
    super();
    Intrinsics.checkNotNullParameter(getConnectionUseCase, "getConnectionUseCase");
    Intrinsics.checkNotNullParameter(closeConnectionUseCase, "closeConnectionUseCase");
    Intrinsics.checkNotNullParameter(saveClientAppInterfaceElementsUseCase, "saveClientAppInterfaceElementsUseCase");
    Intrinsics.checkNotNullParameter(getAllConsentedAppIdsUseCase, "getAllConsentedAppIdsUseCase");
    Intrinsics.checkNotNullParameter(getClientApplicationMetadataUseCase, "getClientApplicationMetadataUseCase");
    Intrinsics.checkNotNullParameter(getClientApplicationInterfaceElements, "getClientApplicationInterfaceElements");
    this.getConnectionUseCase = getConnectionUseCase; this.closeConnectionUseCase = closeConnectionUseCase;
    this.saveClientAppInterfaceElementsUseCase = saveClientAppInterfaceElementsUseCase;
    this.getAllConsentedAppIdsUseCase = getAllConsentedAppIdsUseCase;
    this.getClientApplicationMetadataUseCase = getClientApplicationMetadataUseCase;
    this.getClientApplicationInterfaceElements = getClientApplicationInterfaceElements; }
  
  /**
   * If deleteDataGroupFor suspends, the marker is returned so the coroutine resumes later.
   * Otherwise its result is discarded and Unit is returned.
   */
  public final Object closeConnection(Connection connection, Continuation<? super Unit> continuation) { Unit unit = Unit.INSTANCE;
    // The empty branch is deliberate: it keeps obj as the suspended marker.
    Object obj = this.closeConnectionUseCase.deleteDataGroupFor(connection, continuation); if (obj == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {

    } else {
      obj = unit; }
    return obj; }
  
  public final Object getAllConsentedAppIds(Continuation<? super Set<String>> continuation) {
    // Returns the id set from the fetcher, or the suspended marker while the fetch is pending.
    return this.getAllConsentedAppIdsUseCase.fetchConnectionIds(continuation); }
  
  public final Object getClientApplicationMetadata(Set<String> appIds, Continuation<? super List<ClientApplicationMetadata>> continuation) {
    // appIds are passed on unchanged; what an empty set yields is up to the fetcher.
    return this.getClientApplicationMetadataUseCase.fetchMetadata(appIds, continuation); }
  
  public final Object getConnections(Continuation<? super List<Connection>> continuation) {
    return this.getConnectionUseCase.fetchAllConnections(continuation); }
  
  /**
   * Only a NameNotFoundException counts as "not installed" and yields false. Any other exception
   * from the package manager propagates.
   */
  public final boolean isAppInstalled(Connection connection, Context context) { Intrinsics.checkNotNullParameter(connection, "connection");
    Intrinsics.checkNotNullParameter(context, "context"); String appId = connection.getAppId();
    boolean installed = false;
    try {
      // The returned PackageInfo is discarded; only whether the lookup throws matters.
      context.getPackageManager().getPackageInfo(appId, 0);
      installed = true; }
    catch (PackageManager.NameNotFoundException e) {
      // Package is not installed.
    }
    return installed; }
  
  public final Object fetchClientApplicationInterfaceElements(String appId, Continuation<? super Unit> continuation) { Unit unit = Unit.INSTANCE;
    // The continuation is cast to a raw type to fit the fetcher's signature. As above, Unit
    // replaces the result unless the call suspends.
    Object obj = this.getClientApplicationInterfaceElements.fetchInterfaceElements(appId, (Continuation) continuation); if (obj == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {

    } else {
      obj = unit; }
    return obj; }
  
  public final Object saveClientApplicationInterfaceElements(Context context, String appId, Continuation<? super Unit> continuation) { Unit unit = Unit.INSTANCE;
    // The context goes to the save use case unchanged. The same suspend-or-Unit rule applies.
    Object obj = this.saveClientAppInterfaceElementsUseCase.saveElements(context, appId, continuation); if (obj == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {

    } else {
      obj = unit; }
    return obj; }
  
  }
