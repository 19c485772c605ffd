/*
 * Builds content provider models on request, wiring each one to new helper objects around five
 * repositories and an error logger injected once. create tests the requested class against the two
 * known model classes in turn, builds the first match with new helpers on every call, and throws
 * for anything else. Nothing is cached, so two calls return two separate instances that share only
 * the injected dependencies.
 */
package org.bralaren.android.phr.viewmodel;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.contentprovider.dataquery.v1.DataQueryContentProviderModelV1;
import org.bralaren.android.phr.contentprovider.exportrecords.ExportRecordsContentProviderModel;
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupRepository;
import org.bralaren.android.phr.data.fhir.recordsexport.ExportRecordsRepository;
import org.bralaren.android.phr.data.interapp.repository.InterappRepository;
import org.bralaren.android.phr.data.log.LogRepository;
import org.bralaren.android.phr.data.user.UserRepository;
import org.bralaren.android.phr.sync.ExportRecordsExporter;
import org.bralaren.android.phr.interapp.ConnectionFetcher;
import org.bralaren.android.phr.interapp.DataQueryGroupCursorProvider;
import org.bralaren.android.phr.interapp.DataQueryRequestLogFinder;
import org.bralaren.android.phr.interapp.DataQueryRequestLogReader;
import org.bralaren.android.phr.interapp.DataQueryResponseUseCase;
import org.bralaren.android.phr.interapp.ValidateDataQueryProviderRequestUseCase;
import org.bralaren.android.phr.domain.user.GetCurrentUserUseCase;
import org.bralaren.android.phr.util.ErrorLogger;

/**
 * ViewModelFactory provides a method for instantiating ViewModel classes.
 */
public final class ViewModelFactory {
    /**
     * These fields live as long as the factory and are shared by every model it creates: the user
     * and export repositories feed only the export model, and the other four fields feed only the
     * data query model.
     */
    private final UserRepository userRepository;
    private final ExportRecordsRepository exportRecordsRepository;
    private final InterappRepository interappRepository;
    private final DataGroupRepository dataGroupRepository;
    private final LogRepository logRepository;
    private final ErrorLogger errorLogger;

    public ViewModelFactory(
            UserRepository userRepository,
            ExportRecordsRepository exportRecordsRepository,
            InterappRepository interappRepository,
            DataGroupRepository datagroupRepository,
            LogRepository logRepository,
            ErrorLogger logger
    ) {
        Intrinsics.checkNotNullParameter(userRepository, "userRepository");
        Intrinsics.checkNotNullParameter(exportRecordsRepository, "exportRecordsRepository");
        Intrinsics.checkNotNullParameter(interappRepository, "interappRepository");
        Intrinsics.checkNotNullParameter(datagroupRepository, "datagroupRepository");
        Intrinsics.checkNotNullParameter(logRepository, "logRepository");
        Intrinsics.checkNotNullParameter(logger, "logger");
        this.userRepository = userRepository;
        this.exportRecordsRepository = exportRecordsRepository;
        this.interappRepository = interappRepository;
        this.dataGroupRepository = datagroupRepository;
        this.logRepository = logRepository;
        this.errorLogger = logger;
    }

    public <T extends BaseViewModel> T create(Class<T> modelClass) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        BaseViewModel cp;
        // isAssignableFrom asks whether the requested class is the model class or one of its
        // supertypes, so the order of the tests matters: create(BaseViewModel.class) matches this
        // first branch and returns an export model, never a data query model.
        if (modelClass.isAssignableFrom(ExportRecordsContentProviderModel.class)) {
            cp = new ExportRecordsContentProviderModel(
                    new ExportRecordsExporter(exportRecordsRepository),
                    new GetCurrentUserUseCase(userRepository)
            );
        } else if (modelClass.isAssignableFrom(DataQueryContentProviderModelV1.class)) {
            cp = new DataQueryContentProviderModelV1(
                    new ConnectionFetcher(interappRepository),
                    new DataQueryGroupCursorProvider(dataGroupRepository),
                    new DataQueryRequestLogFinder(logRepository),
                    new ValidateDataQueryProviderRequestUseCase(logRepository, interappRepository),
                    new DataQueryRequestLogReader(logRepository),
                    new DataQueryResponseUseCase(logRepository),
                    this.errorLogger
            );
        } else {
            // Reached for any class that is neither model class nor a supertype of one, such as an
            // unrelated BaseViewModel subclass; no model is built in that case.
            throw new IllegalArgumentException("Unknown ContentProviderModel class: " + modelClass.getName());
        }
        // Given the checks above, cp's class is always modelClass or a subclass of it, so this
        // cast always holds.
        return (T) cp;
    }
}
