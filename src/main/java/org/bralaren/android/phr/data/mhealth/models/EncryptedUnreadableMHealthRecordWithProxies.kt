/*
 * Empty class with no members, constructor parameters or supertype.
 */
package org.bralaren.android.phr.data.mhealth.models

class EncryptedUnreadableMHealthRecordWithProxies
