/*
 * An empty class whose companion object lets factory functions be added as companion extensions.
 */
package org.bralaren.android.common.keyvaluestore

public class NamespacedKeyValueStoreFactory {
    companion object
}
