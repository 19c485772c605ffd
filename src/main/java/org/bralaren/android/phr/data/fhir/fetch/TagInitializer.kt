package org.bralaren.android.phr.data.fhir.fetch

import kotlin.jvm.internal.Lambda

// Supplies the simple class name of DefaultFHIRFetchDataSource as its tag.
private object TagInitializer : Lambda<String>(0), Function0<String> {
    override fun invoke(): String {
        // The tag follows the class's runtime simple name, so renaming the class changes it.
        return DefaultFHIRFetchDataSource::class.java.simpleName
    }

}
