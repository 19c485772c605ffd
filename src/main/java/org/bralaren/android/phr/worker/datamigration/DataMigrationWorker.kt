package org.bralaren.android.phr.worker.datamigration

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit
import org.bralaren.android.phr.base.WorkerFactoryProvider
import timber.log.Timber

/**
 * Runs the data migrations that need running, either the foreground
 * or the background set, as chosen by the input data.
 */
class DataMigrationWorker(
        context: Context,
        workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    companion object {

        /**
         * Helper method to build a one-time work request for the worker from the given config.
         */
        fun createRequest(config: Config): OneTimeWorkRequest {
            val input = Data.Builder().apply {
                putInt("key_max_retries", config.maxRetries)
                putBoolean("key_run_in_foreground", config.runInForeground)
            }
            return OneTimeWorkRequestBuilder<DataMigrationWorker>()
                    .setInputData(input.build())
                    .setBackoffCriteria(
                            BackoffPolicy.LINEAR,
                            2L,
                            TimeUnit.SECONDS
                    )
                    .build()
        }
    }

    private val repository by lazy {
        WorkerFactoryProvider.createWorkerFactory(this).create(DataMigrationBuilder::class.java)
    }

    override suspend fun doWork(): Result {

        // Take parameters as input to worker
        val maxRetries = inputData.getInt("key_max_retries", 2)
        val runInForeground = inputData.getBoolean("key_run_in_foreground", false)

        val foregroundState = if (runInForeground) "foreground" else "background"
        Timber.i("Beginning $foregroundState data migration work")

        val migrations = repository.constructMigrations(runInForeground, this)
                .filter { it.isMigrationNeeded() }

        // No work, so just report success
        if (migrations.isEmpty()) {
            Timber.i("No $foregroundState data migrations to run")
            return Result.success()
        }

        Timber.i("Running $foregroundState ${migrations.size} migrations")

        // Run in sequence
        var shouldRetry = false
        migrations.forEach {
            // Collect any failures and make sure whole job is marked as failed,
            // but don't bail work
            try {
                Timber.d("Running: ${it.name}")
                it.migrate()
                Timber.d("Finished running: ${it.name}")
            } catch (t: Throwable) {
                Timber.e(t, "Exception running migration ${it.name}")
                shouldRetry = true
            }
        }

        if (shouldRetry) {
            if (runAttemptCount >= maxRetries) {
                Timber.i("Migration $foregroundState worker failed as exceeded max retry attempts")
                return Result.failure()
            } else {
                Timber.i("Migration $foregroundState worker threw and is retrying")
                return Result.retry()
            }
        } else {
            Timber.i("Successfully ran all $foregroundState migrations")
            return Result.success()
        }
    }

    /**
     * Configuration object for the data migration worker.
     */
    data class Config(

            /**
             * Whether the worker should run foreground or background
             * migrations.
             */
            val runInForeground: Boolean,

            /**
             * The max number of times the worker will retry doing
             * a failed unit of work.
             */
            val maxRetries: Int = 2
    )
}
