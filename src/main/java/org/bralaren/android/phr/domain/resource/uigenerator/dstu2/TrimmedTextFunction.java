/*
 * One-argument Kotlin function that strips leading and trailing whitespace from a line;
 * ObservationSummarizer.comments applies its shared INSTANCE to each comment line before
 * rejoining.
 */
package org.bralaren.android.phr.domain.resource.uigenerator.dstu2;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

final class TrimmedTextFunction extends Lambda<String> implements Function1<String, String> {
    public static final TrimmedTextFunction INSTANCE = new TrimmedTextFunction();

    TrimmedTextFunction() {
        super(1);
    }

    public final String invoke(String line) {
        return StringsKt.trim((CharSequence) line).toString();
    }
}
