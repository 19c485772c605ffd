package org.bralaren.android.phr.config

/**
 * Facts about the build the app runs as.
 */
object RuntimeConfig {
    /** True in a build whose site directory is seeded test data; this build searches the real directory. */
    const val isTestEnvironment = false
}
