package org.bralaren.android.phr.selectprovider;

import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository;

// Function reference to SMARTDataProviderRepository.getClientAuthentication bound to a repository instance.
final class SmartClientAuthenticationFunction extends kotlin.jvm.internal.FunctionReference
        implements kotlin.jvm.functions.Function2 {
    SmartClientAuthenticationFunction(SMARTDataProviderRepository repository) {
        super(2, repository);
    }

    /**
     * getName, getOwner and getSignature return the method name, owner class and JVM descriptor of
     * getClientAuthentication. Keep them in step with that method's signature.
     */
    @Override
    public final String getName() {
        return "getClientAuthentication";
    }

    @Override
    public final kotlin.reflect.KDeclarationContainer getOwner() {
        return kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(SMARTDataProviderRepository.class);
    }

    @Override
    public final String getSignature() {
        return "getClientAuthentication(Lorg/bralaren/android/phr/data/dataprovider/DataProvider;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;";
    }

    /**
     * The cast throws ClassCastException if this.receiver holds anything other than a
     * SMARTDataProviderRepository.
     */
    @Override
    @SuppressWarnings("unchecked")
    public final Object invoke(Object provider, Object continuation) {
        return ((SMARTDataProviderRepository) this.receiver).getClientAuthentication((DataProvider) provider, (kotlin.coroutines.Continuation<? super net.openid.appauth.ClientAuthentication>) continuation);
    }
}
