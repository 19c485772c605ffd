package org.bralaren.android.phr.worker.datamigration.migrations;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.bralaren.android.phr.worker.datamigration.DataMigrationWorker;

/**
 * Both methods take a Kotlin Continuation, so the check and the migration may suspend.
 */
public interface DataMigration {

    String getName();

    DataMigrationWorker getWorker();

    Object isMigrationNeeded(Continuation<? super Boolean> continuation);

    Object migrate(Continuation<? super Unit> continuation);
}
