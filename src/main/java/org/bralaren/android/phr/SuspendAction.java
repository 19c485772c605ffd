package org.bralaren.android.phr;

import kotlin.t;
import kotlin.x.d;

public interface SuspendAction {
    /**
     * It returns Object, like the DAO methods, and receives a continuation argument.
     */
    Object run(d<? super t> continuation);
}
