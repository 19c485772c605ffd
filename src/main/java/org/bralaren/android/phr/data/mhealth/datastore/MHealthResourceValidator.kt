/*
 * Declares an empty interface that has no members to implement.
 */
package org.bralaren.android.phr.data.mhealth.datastore

interface MHealthResourceValidator
