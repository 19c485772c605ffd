/*
 * Wraps the repository's getClientAuthentication as a two-argument Kotlin function object bound to
 * one repository. This lets AuthStateHolder ask for client authentication without holding the
 * repository type directly.
 */
package org.bralaren.android.phr.selectprovider;

import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository;

// Function reference to SMARTDataProviderRepository.getClientAuthentication bound to a repository instance.
final class ClientAuthenticationFunction extends kotlin.jvm.internal.FunctionReference
        implements kotlin.jvm.functions.Function2 {
    ClientAuthenticationFunction(SMARTDataProviderRepository repository) {
        // Arity 2 matches invoke's provider and continuation. The repository becomes the bound
        // receiver used by invoke.
        super(2, repository);
    }

    @Override
    public final String getName() {
        return "getClientAuthentication";
    }

    @Override
    public final kotlin.reflect.KDeclarationContainer getOwner() {
        // Owner, name and signature describe the target for Kotlin reflection and must match the
        // repository method's real declaration.
        return kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(SMARTDataProviderRepository.class);
    }

    @Override
    public final String getSignature() {
        // JVM descriptor of the suspending method: a DataProvider and a Continuation in, Object
        // out.
        return "getClientAuthentication(Lorg/bralaren/android/phr/data/dataprovider/DataProvider;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;";
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Object invoke(Object provider, Object continuation) {
        // Arguments are cast unchecked, so a wrong argument type fails with ClassCastException at
        // call time. The result may be COROUTINE_SUSPENDED.
        return ((SMARTDataProviderRepository) this.receiver).getClientAuthentication((DataProvider) provider, (kotlin.coroutines.Continuation<? super net.openid.appauth.ClientAuthentication>) continuation);
    }
}
