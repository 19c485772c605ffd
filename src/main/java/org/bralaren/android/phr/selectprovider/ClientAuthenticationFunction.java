package org.bralaren.android.phr.selectprovider;

import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository;

// Function reference to SMARTDataProviderRepository.getClientAuthentication bound to a repository instance.
final class ClientAuthenticationFunction extends kotlin.a0.c.i
        implements kotlin.a0.b.p<DataProvider, kotlin.x.d<? super net.openid.appauth.k>, Object> {
    /**
     * The body is identical to SmartClientAuthenticationFunction. AuthStateHolderFactory uses this
     * one for createAuthStateHolder and the other for wrapSmartAuthState.
     */
    ClientAuthenticationFunction(SMARTDataProviderRepository repository) {
        super(2, repository);
    }

    @Override
    public final String e() {
        return "getClientAuthentication";
    }

    @Override
    public final kotlin.d0.c f() {
        return kotlin.a0.c.o.b(SMARTDataProviderRepository.class);
    }

    /**
     * This descriptor must match getClientAuthentication(DataProvider, Continuation), which
     * returns Object.
     */
    @Override
    public final String g() {
        return "getClientAuthentication(Lorg/bralaren/android/phr/data/dataprovider/DataProvider;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;";
    }

    @Override
    public final Object invoke(DataProvider p1, kotlin.x.d<? super net.openid.appauth.k> p2) {
        return ((SMARTDataProviderRepository) this.i).getClientAuthentication(p1, p2);
    }
}
