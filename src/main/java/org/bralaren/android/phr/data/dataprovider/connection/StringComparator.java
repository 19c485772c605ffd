/*
 * Orders strings by handing both arguments to ObsoleteUrlFactory.compareStrings; the private
 * constructor leaves INSTANCE as the only instance.
 */
package org.bralaren.android.phr.data.dataprovider.connection;

import java.util.Comparator;

public final class StringComparator implements Comparator<String> {
    public static final StringComparator INSTANCE = new StringComparator();

    private StringComparator () {
    }

    @Override
    public int compare(final String a, final String b) {
        return ObsoleteUrlFactory.compareStrings(a, b);
    }
}
