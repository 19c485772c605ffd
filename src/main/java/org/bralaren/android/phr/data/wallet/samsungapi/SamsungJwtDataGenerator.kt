/*
 * Singleton object with no members declared.
 */
package org.bralaren.android.phr.data.wallet.samsungapi

object SamsungJwtDataGenerator {


}
