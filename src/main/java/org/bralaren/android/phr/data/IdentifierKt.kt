package org.bralaren.android.phr.data
