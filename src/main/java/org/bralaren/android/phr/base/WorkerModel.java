/*
 * Base type for every model that WorkerModelFactory.create builds and returns.
 */
package org.bralaren.android.phr.base;

public abstract class WorkerModel {
}
