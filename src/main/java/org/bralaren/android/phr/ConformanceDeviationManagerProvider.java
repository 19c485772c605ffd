/*
 * A singleton provider whose private constructor leaves INSTANCE as the only instance; each
 * createManager call returns a new DefaultConformanceDeviationManager.
 */
package org.bralaren.android.phr;

import org.bralaren.android.phr.data.conformancedeviation.ConformanceDeviationManager;

public final class ConformanceDeviationManagerProvider implements ConformanceDeviationManager.Provider {

    public static final ConformanceDeviationManagerProvider INSTANCE = new ConformanceDeviationManagerProvider();

    private ConformanceDeviationManagerProvider() {}

    @Override
    public ConformanceDeviationManager createManager() {
        return new DefaultConformanceDeviationManager();
    }

}
