/*
 * Declares an empty class with no members, state or behaviour.
 */
package org.bralaren.android.common.util

class UriWrapper
