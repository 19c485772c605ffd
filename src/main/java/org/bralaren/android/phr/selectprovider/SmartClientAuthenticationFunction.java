package org.bralaren.android.phr.selectprovider;

import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository;

// Function reference to SMARTDataProviderRepository.getClientAuthentication bound to a repository instance.
final class SmartClientAuthenticationFunction extends kotlin.a0.c.i
        implements kotlin.a0.b.p<DataProvider, kotlin.x.d<? super net.openid.appauth.k>, Object> {
    SmartClientAuthenticationFunction(SMARTDataProviderRepository repository) {
        super(2, repository);
    }

    /**
     * e, f and g return the method name, owner class and JVM descriptor of
     * getClientAuthentication. Keep them in step with that method's signature.
     */
    @Override
    public final String e() {
        return "getClientAuthentication";
    }

    @Override
    public final kotlin.d0.c f() {
        return kotlin.a0.c.o.b(SMARTDataProviderRepository.class);
    }

    @Override
    public final String g() {
        return "getClientAuthentication(Lorg/bralaren/android/phr/data/dataprovider/DataProvider;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;";
    }

    /**
     * The cast throws ClassCastException if this.i holds anything other than a
     * SMARTDataProviderRepository.
     */
    @Override
    public final Object invoke(DataProvider p1, kotlin.x.d<? super net.openid.appauth.k> p2) {
        return ((SMARTDataProviderRepository) this.i).getClientAuthentication(p1, p2);
    }
}
