package org.bralaren.android.phr.worker.datamigration.migrations;

/**
 * Base type of the models created by [DataMigrationModelFactory]
 */
public abstract class DataMigrationModel {}
