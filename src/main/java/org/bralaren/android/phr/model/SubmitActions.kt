/*
 * Actions that start the handling of a link the user submitted (pasted or opened with the app).
 */
package org.bralaren.android.phr.model

object SubmitActions {
    sealed class Action {
        /** Handle the submitted link as an incoming-link flow. */
        object Default : Action()
    }
}
