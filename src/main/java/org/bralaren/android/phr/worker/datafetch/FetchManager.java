/*
 * Drives background data fetches from a stream of provider authentication logs. start subscribes a
 * FetchSubscriber to that stream, which is collected on the default dispatcher. An empty list
 * cancels all fetch work. A non-empty list schedules the periodic fetch if it is not already
 * scheduled; otherwise it enqueues work for every log absent from the previous list. WorkEnqueuer
 * builds the one-time fetch, insertion and completion chain, and a separate VC fetch, each under a
 * unique name. stop and onNext both lock the manager, so cancellation and list handling never
 * interleave.
 */
package org.bralaren.android.phr.worker.datafetch;

import android.app.Application;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.Dispatchers;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;
import org.bralaren.android.phr.BuildConfig;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.data.log.providerauth.ProviderAuthLog;
import org.bralaren.android.phr.data.user.User;
import org.bralaren.android.phr.selectprovider.GetAuthenticatedProvidersAndUsersUseCase;
import timber.log.Timber;

/**
 * periodicScheduled and subscriber live only in memory and start fresh with each manager. enqueuer
 * is shared across instances and holds no state.
 */
public final class FetchManager { public static final WorkEnqueuer enqueuer = new FetchManager.WorkEnqueuer(null); private final long intervalMinutes; private final GetAuthenticatedProvidersAndUsersUseCase getAuthenticatedProvidersAndUsersUseCase; private boolean periodicScheduled; private FetchManager.FetchSubscriber subscriber; private final WorkManager workManager;
  
  static {
    // Lazy log tag.
    LazyKt.lazy(TagProvider.INSTANCE); }
  
  public FetchManager(Application application, GetAuthenticatedProvidersAndUsersUseCase getAuthenticatedProvidersAndUsersUseCase, long intervalMinutes) { super(); Intrinsics.checkNotNullParameter(application, "application"); Intrinsics.checkNotNullParameter(getAuthenticatedProvidersAndUsersUseCase, "getAuthenticatedProvidersAndUsersUseCase"); this.getAuthenticatedProvidersAndUsersUseCase = getAuthenticatedProvidersAndUsersUseCase; this.intervalMinutes = intervalMinutes; WorkManager workManager = WorkManager.getInstance(application); Intrinsics.checkNotNullExpressionValue(workManager, "WorkManager.getInstance(application)"); this.workManager = workManager; }
  
  /**
   * These static bridges let FetchSubscriber read the flag and call the private methods.
   */
  public static final boolean isPeriodicScheduled(FetchManager fetchManager) {
    return fetchManager.periodicScheduled; }
  
  public static final void schedulePeriodicWork(FetchManager fetchManager) {
    fetchManager.enqueuePeriodicFetch(); }
  
  public static final void stopFetchWork(FetchManager fetchManager) {
    fetchManager.cancelFetchWork(); }
  
  /**
   * Returning early once scheduled means repeated non-empty lists do not re-enqueue. REPLACE takes
   * effect only after the flag was cleared by a stop, or in a new manager.
   */
  private final void enqueuePeriodicFetch() { if (this.periodicScheduled) {
       return; }
    PeriodicWorkRequest request = PeriodicDataFetchWorker.Companion.buildRequest(this.intervalMinutes); this.workManager.enqueueUniquePeriodicWork("periodic_fetch_work", ExistingPeriodicWorkPolicy.REPLACE, request);
    this.periodicScheduled = true; }
  
  /**
   * Cancels the periodic job by its unique name, plus any work tagged fetch_work or fetch_vc_work.
   * It then clears the flag, so the next non-empty list schedules the periodic job again.
   */
  private final void cancelFetchWork() { this.workManager.cancelUniqueWork("periodic_fetch_work");
    this.workManager.cancelAllWorkByTag("fetch_work");
    this.workManager.cancelAllWorkByTag("fetch_vc_work");
    this.periodicScheduled = false; }
  
  /**
   * Each call creates a new subscriber and overwrites the field. stop reaches only the most recent
   * one.
   */
  public final void start() { Timber.i("Starting fetch manager");
    FetchManager.FetchSubscriber fetchSubscriber = new FetchManager.FetchSubscriber(this);
    this.subscriber = fetchSubscriber;
    GetAuthenticatedProvidersAndUsersUseCase useCase = this.getAuthenticatedProvidersAndUsersUseCase;
    // flowOn moves collection of the auth-log flow onto the default dispatcher. asPublisher
    // exposes the flow as a Reactive Streams publisher, which delivers only as many lists as the
    // subscriber requests.
    kotlinx.coroutines.reactive.ReactiveFlowKt.asPublisher(kotlinx.coroutines.flow.FlowKt.flowOn(useCase.observeAuthLogs(), Dispatchers.getDefault())).subscribe(fetchSubscriber); }
  
  /**
   * Always enqueues the fetch chain for this provider and user. It adds the VC fetch only when
   * BuildConfig.HEALTH_CARDS_ENABLED is true.
   */
  public final void enqueueFetch(Identifier<DataProvider> providerId, Identifier<User> userId) { Intrinsics.checkNotNullParameter(providerId, "providerId");
    Intrinsics.checkNotNullParameter(userId, "userId"); FetchManager.enqueuer.enqueueFetchChain(this.workManager, providerId, userId); Boolean healthCardsEnabled = BuildConfig.HEALTH_CARDS_ENABLED;
    Intrinsics.checkNotNullExpressionValue(healthCardsEnabled, "BuildConfig.HEALTH_CARDS_ENABLED"); if (healthCardsEnabled.booleanValue())
      FetchManager.enqueuer.enqueueVcFetchWork(this.workManager, providerId, userId); }
  
  /**
   * Enqueues only the VC fetch, and does nothing when the build flag is false.
   */
  public final void enqueueVcFetch(Identifier<DataProvider> providerId, Identifier<User> userId) { Intrinsics.checkNotNullParameter(providerId, "providerId");
    Intrinsics.checkNotNullParameter(userId, "userId"); Boolean healthCardsEnabled = BuildConfig.HEALTH_CARDS_ENABLED;
    Intrinsics.checkNotNullExpressionValue(healthCardsEnabled, "BuildConfig.HEALTH_CARDS_ENABLED"); if (healthCardsEnabled.booleanValue())
      FetchManager.enqueuer.enqueueVcFetchWork(this.workManager, providerId, userId); }
  
  /**
   * Takes the manager's monitor, the same lock onNext uses. A list already being handled finishes
   * first, and any later list sees cancelled and is dropped.
   */
  public final void stop() { synchronized (this) { FetchManager.FetchSubscriber fetchSubscriber = this.subscriber;
    if (fetchSubscriber != null)
      fetchSubscriber.cancel();
     cancelFetchWork(); } }
  
  /**
   * Requests one list at a time and keeps the last list, so the next one can be diffed against it.
   */
  private static final class FetchSubscriber implements Subscriber<List<ProviderAuthLog>> {
    private final FetchManager dataFetchManager; private boolean cancelled; private List<ProviderAuthLog> previousLogs; private Subscription subscription;
    
    
    public FetchSubscriber(FetchManager fetchManager) {
      Intrinsics.checkNotNullParameter(fetchManager, "dataFetchManager"); this.dataFetchManager = fetchManager; }
    
    /**
     * cancelled is set before the subscription is read. If onSubscribe has not run yet and the
     * read throws, later lists are still ignored.
     */
    public final void cancel() { this.cancelled = true; Subscription subscription = this.subscription;
      if (subscription == null) {
        Intrinsics.throwUninitializedPropertyAccessException("subscription"); throw ((RuntimeException)null);
      }
       subscription.cancel(); }
    
    // Returns the logs only in newSet, then the logs only in oldSet.
    public final Pair<Set<ProviderAuthLog>, Set<ProviderAuthLog>> diffSets(Set<ProviderAuthLog> oldSet, Set<ProviderAuthLog> newSet) { Intrinsics.checkNotNullParameter(oldSet, "oldSet");
      Intrinsics.checkNotNullParameter(newSet, "newSet"); Set<ProviderAuthLog> added = CollectionsKt.subtract(newSet, oldSet); Set<ProviderAuthLog> removed = CollectionsKt.subtract(oldSet, newSet);
      return new Pair<>(added, removed); }
    
    @Override
    public void onComplete() {  }
    
    @Override
    public void onError(Throwable th) { Intrinsics.checkNotNullParameter(th, "t"); }
    
    @Override
    public void onNext(List<ProviderAuthLog> list) { Intrinsics.checkNotNullParameter(list, "t");
      // The lock is on the manager, not this subscriber, so it is shared with stop.
      synchronized (this.dataFetchManager) {
      // Checked under the lock. A cancelled subscriber leaves work and previousLogs untouched and
      // requests nothing more.
      if (this.cancelled)
        return;  if (list.size() != 0)
        if (!FetchManager.isPeriodicScheduled(this.dataFetchManager)) {
          FetchManager.schedulePeriodicWork(this.dataFetchManager);
        } else {
          List<ProviderAuthLog> previousLogs = this.previousLogs;
          // previousLogs is null for the first list a new subscriber sees, for example after start
          // runs again while periodic work is scheduled. In that case nothing is enqueued.
          if (previousLogs != null) {
            // Example: previous [A, B] and current [A, B, C] enqueue work for C only. A removed
            // log enqueues nothing, and duplicate logs collapse when converted to sets.
            Iterator<ProviderAuthLog> iterator = this.diffSets(CollectionsKt.toSet(previousLogs), CollectionsKt.toSet(list)).getFirst().iterator();
            while (iterator.hasNext()) {
              ProviderAuthLog log = iterator.next();
              this.dataFetchManager.enqueueFetch(log.getProviderId(), log.getUserId());
            }
          }
        }
       else {
        // An empty list cancels the periodic job and all tagged fetch work.
        FetchManager.stopFetchWork(this.dataFetchManager);
      }
      
      // Set on every path past the cancelled check, so the next diff compares against the latest
      // list, even an empty one.
      this.previousLogs = list; Subscription subscription = this.subscription;
      if (subscription == null) {
        Intrinsics.throwUninitializedPropertyAccessException("subscription"); throw ((RuntimeException)null);
      }
       // Asks for exactly one more list, so the next onNext follows only after this one finishes.
       subscription.request(1L); } }
    
    @Override
    public void onSubscribe(Subscription s) { Intrinsics.checkNotNullParameter(s, "s");
      this.subscription = s;
      // If stop already cancelled, nothing is requested and no list is delivered.
      if (!(this.cancelled)) {
        s = this.subscription;
        if (s == null) {
          Intrinsics.throwUninitializedPropertyAccessException("subscription"); throw ((RuntimeException)null);
        }
         s.request(1L);
      }
    }
    
    }
  
  public static final class WorkEnqueuer {
    private WorkEnqueuer() {  }
    
    /**
     * The static enqueuer field is created through this marker constructor, which delegates to the
     * private one.
     */
    public WorkEnqueuer(DefaultConstructorMarker marker) {
      this(); }
    
    public final void enqueueFetchChain(WorkManager workManager, Identifier<DataProvider> providerId, Identifier<User> userId) { Intrinsics.checkNotNullParameter(workManager, "workManager");
      Intrinsics.checkNotNullParameter(providerId, "providerId");
      Intrinsics.checkNotNullParameter(userId, "userId"); OneTimeWorkRequest fetchRequest = FetchWorker.Companion.buildRequest(providerId, userId); String workName = FetchWorker.Companion.buildWorkName(providerId, userId);
      OneTimeWorkRequest insertionRequest = InsertionWorker.Companion.createWorkRequest();
      OneTimeWorkRequest completionRequest = CompletionWorker.RequestFactory.createWorkRequest();
      // KEEP ignores this chain while work under the same provider-and-user name is still pending
      // or running. By WorkManager chaining, insertion runs only after the fetch succeeds, and
      // completion only after insertion.
      workManager.beginUniqueWork(workName, ExistingWorkPolicy.KEEP, fetchRequest).then(insertionRequest).then(completionRequest).enqueue(); }
    
    public final void enqueueVcFetchWork(WorkManager workManager, Identifier<DataProvider> providerId, Identifier<User> userId) { Intrinsics.checkNotNullParameter(workManager, "workManager");
      Intrinsics.checkNotNullParameter(providerId, "providerId");
      Intrinsics.checkNotNullParameter(userId, "userId"); OneTimeWorkRequest request = FetchVCWorker.RequestFactory.createWorkRequest(providerId, userId);
      // The same KEEP rule applies, under the VC worker's own unique name. This work is therefore
      // independent of the main chain.
      workManager.beginUniqueWork(FetchVCWorker.RequestFactory.uniqueWorkName(providerId, userId), ExistingWorkPolicy.KEEP, request).enqueue(); }
    
    }
  
  }
