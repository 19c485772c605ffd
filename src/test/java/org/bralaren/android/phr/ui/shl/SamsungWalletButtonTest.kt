/*
 * Checks that an SHL card's detail screen shows the wallet button and that it leads to an
 * add-to-wallet link. A local wallet API server starts with the test instance, its URL is set
 * under SamsungAPIWrapper's property, and @After tears both down. The test publishes freshly made
 * RSA keys as PEM in the remote config and registers an activity that views https links. It then
 * saves an IPS link card, opens its detail screen, taps the button and the dialog's positive
 * button, and inspects the VIEW intent that starts.
 */
package org.bralaren.android.phr.ui.shl

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.view.View
import androidx.navigation.fragment.findNavController
import com.nimbusds.jose.JWSObject
import java.security.KeyPairGenerator
import java.util.Base64
import java.util.UUID
import org.bralaren.android.phr.R
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.data.healthcards.SHLBundle
import org.bralaren.android.phr.data.wallet.samsung.SamsungAPIWrapper
import org.bralaren.android.phr.ui.Screens
import org.bralaren.android.phr.ui.Screens.await
import org.bralaren.android.phr.ui.browse.WalletDirections
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SHLType
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.samsungwallet.SamsungWalletServer

/** The Samsung Wallet button of an SHL card's screen: shown when Samsung's API has the wallet on this device, it opens the add-to-wallet link. */
@RunWith(RobolectricTestRunner::class)
class SamsungWalletButtonTest {
    private val samsung = SamsungWalletServer.start("4073024041994138240")
        .also { System.setProperty(SamsungAPIWrapper.SAMSUNG_WALLET_API_URL_PROPERTY, it.baseUrl()) }

    @After
    fun stop() {
        samsung.close()
        System.clearProperty(SamsungAPIWrapper.SAMSUNG_WALLET_API_URL_PROPERTY)
    }

    @Test
    fun theCardScreenShowsTheSamsungButtonWhichOpensTheAddToWalletLink() {
        Screens.onboarded("Ada", "246801")
        // Primes the server with the model Build.MODEL reports under Robolectric and the region
        // US.
        samsung.serve(Build.MODEL, "US")
        // Destructuring List(2) gives two independent 2048-bit pairs. The first supplies both
        // chPrivate and chPublic; only the second pair's public key is used, as smPublic.
        val (partner, samsungKeys) = List(2) { KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair() }
        // Wraps DER bytes in MIME base64 between BEGIN and END lines. Java encodes private keys as
        // PKCS#8 and public keys as X.509, matching the PRIVATE KEY and PUBLIC KEY labels.
        fun pem(type: String, der: ByteArray) = "-----BEGIN $type-----\n${Base64.getMimeEncoder().encodeToString(der)}\n-----END $type-----"
        TestBackend.server.setRemoteConfig(JSONObject(mapOf("samsung_cert_config" to mapOf("chPrivate" to pem("PRIVATE KEY", partner.private.encoded),
            "chPublic" to pem("PUBLIC KEY", partner.public.encoded), "smPublic" to pem("PUBLIC KEY", samsungKeys.public.encoded)))).toString())
        val wallet = ComponentName("com.samsung.android.spay", "com.samsung.android.spay.AddToWallet")
        // With an activity and a VIEW filter for https, the package manager can resolve an https
        // link intent to this wallet component.
        shadowOf(Screens.app.packageManager).apply { addActivityIfNotPresent(wallet) }
            .addIntentFilterForActivity(wallet, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })

        val activity = Screens.dashboard(R.id.browse_data_types_dest)
        // The user's IPS link (the app unlocked), kept as the IPS screen keeps a link it has made.
        val link = TestBackend.runOffMain {
            // The card expires 3,600,000 ms, one hour, after it is made. The id saveHealthCard
            // returns becomes the shlCard route argument.
            Screens.app.healthCardsDataSourceRepository.saveHealthCard(Screens.app.userRepository.getCurrentUser()!!.identifier,
                SHLBundle(SHLType.IPS, "${UUID.randomUUID()}", "Mine", "shlink:/abc", System.currentTimeMillis(), System.currentTimeMillis() + 3_600_000, "Ada", "", null, null))
        }
        Screens.dashboardScreen(activity).findNavController().navigate(R.id.wallet_dest)
        activity.await { Screens.dashboardAt(activity) == R.id.wallet_dest }
        Screens.dashboardScreen(activity).findNavController().navigate(WalletDirections.shlCard("$link"))
        activity.await { Screens.dashboardAt(activity) == R.id.wallet_shl_card_detail_dest }
        val button = Screens.dashboardScreen(activity).requireView().findViewById<View>(R.id.button_save_to_samsung)
        activity.await { button.isShown }

        button.performClick()
        activity.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positive_button).performClick()
        // peekNextStartedActivity leaves the intent in place while polling; nextStartedActivity
        // then takes it.
        activity.await { shadowOf(activity).peekNextStartedActivity()?.data?.host == "a.swallet.link" }
        val started = shadowOf(activity).nextStartedActivity
        assertTrue("${started.data}", started.action == Intent.ACTION_VIEW && "${started.data}".startsWith("https://a.swallet.link/atw/v1/3hf6me61mos00#Clip?cdata="))
        // The part after cdata= must parse as a compact JWS, or parse throws and fails the test.
        JWSObject.parse("${started.data}".substringAfter("cdata="))
    }
}
