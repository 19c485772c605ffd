/*
 * Declares a class with no constructor parameters, members or behaviour.
 */
package org.bralaren.android.phr.data.mhealth.datastore

class MHealthResourceValidatorFactory
