package org.bralaren.android.common.interapp.dataquery
