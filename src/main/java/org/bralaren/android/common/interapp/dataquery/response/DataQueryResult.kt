package org.bralaren.android.common.interapp.dataquery.response

//Common supertype of sample data results and record update results.
interface DataQueryResult
