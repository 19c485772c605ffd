package org.bralaren.android.phr

interface SuspendAction {
    /**
     * Seen from Java, it returns Object, like the DAO methods, and receives a continuation argument.
     */
    suspend fun run()
}
