package org.bralaren.android.common.jwt.nimbus

import o1.e.a.o
import o1.e.a.x

/**
 * Signer and verifier both report only this value, so any other algorithm in the header is
 * rejected.
 */
internal val algorithm = o("TinkES256", x.OPTIONAL)
