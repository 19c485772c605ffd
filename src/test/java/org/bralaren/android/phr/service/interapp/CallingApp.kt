/*
 * Plays a client app in the inter-app tests. register puts the client's entry into the support
 * backend's app directory and syncs it into the app. Authorization runs as beginAuthorization,
 * then consent on the app's AuthorizationActivity, then completeAuthorization.
 * completeAuthorization keeps the connection token and the app's connection keys, which dataQuery
 * and encryptForApp use later. Each broadcast request goes through send, which targets the app's
 * InterappBroadcastReceiver with a PendingIntent created by appId and blocks until the
 * ResultReceiver answers. Requests that need the caller's identity token run inside
 * withIdentityToken, which registers a receiver that serves the token while the request lasts.
 */
package org.bralaren.android.phr.service.interapp

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.graphics.Bitmap
import android.os.ResultReceiver
import com.google.crypto.tink.HybridDecrypt
import com.google.crypto.tink.HybridEncrypt
import com.google.crypto.tink.PublicKeySign
import android.net.Uri
import org.bralaren.android.common.interapp.dataquery.request.DataQuery
import org.bralaren.android.common.interapp.scope.DataType
import com.google.crypto.tink.KeysetHandle
import com.google.crypto.tink.subtle.Base64
import com.nimbusds.jose.JWSHeader
import com.nimbusds.jwt.JWTClaimsSet
import com.nimbusds.jwt.SignedJWT
import java.util.Date
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.bralaren.android.common.interapp.InterappAction
import org.bralaren.android.common.interapp.InterappBroadcastReceiver as CallerReceiver
import org.bralaren.android.common.interapp.scope.Scope
import org.bralaren.android.common.interapp.scope.ScopeRequest
import org.bralaren.android.common.jwt.nimbus.TinkECDSAP256JWTSigner
import org.bralaren.android.common.jwt.nimbus.algorithm
import org.bralaren.android.common.time.clocksync.DefaultRemoteClockSyncService
import org.bralaren.android.common.util.CodeChallenge
import org.bralaren.android.common.util.CryptoHelpers
import org.bralaren.android.phr.PHRApplication
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.idleUntil
import org.bralaren.android.phr.onboardUser
import org.bralaren.android.phr.interapp.SyncClientApplicationsUseCase
import org.json.JSONObject
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import org.bralaren.android.phr.R
import org.bralaren.android.phr.ServiceLocatorImpl
import org.bralaren.android.phr.data.rootdetection.DefaultRootDetectionRepository
import org.bralaren.android.phr.ui.GenericPrimaryButtonViewHolder
import org.bralaren.android.phr.ui.authorization.AuthorizationActivity
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import stubs.supportbackend.SupportBackendServer.Directory

/**
 * A third-party app as the inter-app tests play it: registered in the support backend's app
 * directory (synced into the app), attested by that backend for its identity token, and talking to
 * the app only through broadcasts to its inter-app receiver, with requests signed by its own keys.
 */
class CallingApp(private val app: PHRApplication, val appId: String = "org.example.client") {
    val redirectUri = "https://client.example/redirect"
    /**
     * identityKey's public keyset goes to the backend with the identity token request, and
     * identityKey signs the connection and single-authorization requests. signingKey signs every
     * other JWT by default.
     */
    val identityKey: KeysetHandle = CryptoHelpers.generateEcdsaKeysetHandle()
    val signingKey: KeysetHandle = CryptoHelpers.generateEcdsaKeysetHandle()
    /**
     * The app encrypts its answers for this key, and dataQuery decrypts the response URI with it.
     */
    val encryptionKey: KeysetHandle = CryptoHelpers.generateAes256GcmKeysetHandle()
    private val readGroupKey = CryptoHelpers.generateAes256GcmKeysetHandle()
    /**
     * Made unique per instance from the clock. Its challenge goes into the authorization request
     * and the verifier itself into the completion, so both must come from the same instance.
     */
    private val codeVerifier = "verifier-" + System.nanoTime()
    /**
     * The package of the app under test: it is the broadcast target's package and the default JWT
     * audience.
     */
    private val ch = app.packageName

    /**
     * These three are set only by a completeAuthorization whose answer carries
     * COMPLETE_AUTH_RESPONSE_JWT. Reading any of them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var connectionJwt: String
    lateinit var chSigningKey: KeysetHandle
    lateinit var chEncryptionKey: KeysetHandle

    /** The directory entry the support backend serves for this app. */
    fun register(state: String = "EN", refreshAllowed: Boolean = true) {
        TestBackend.server.setDeviceGenuine(true)
        TestBackend.server.put(Directory.APPS, """
            {"uuid":"00000000-0000-0000-0000-0000000000c1","organization":"Example","package_name":"$appId",
             "name":"Example client","usage_description":"reads immunizations",
             "created_date_time":"2021-01-01T00:00:00Z","modified_date_time":"2021-01-01T00:00:00Z",
             "state":"$state","redirect_uris":["$redirectUri"],
             "permission_scopes":[{"namespace":"ClinicalResource","name":"ImmunizationsResource","access":"READ",
               "allowed_fhir_codes":null,"display_name":"Immunizations"}],
             "preferred_providers":null,"enabled_for_seamless_interapp_onboarding":false,
             "allowed_request_provider_refresh":$refreshAllowed}
        """.trimIndent())
        // The sync copies the backend's app directory into the app's interapp repository, so the
        // app knows this client only after register.
        TestBackend.runOffMain { SyncClientApplicationsUseCase(app.interappRepository, app.logRepository).invoke(Date(), System.currentTimeMillis()) }
    }

    /** Attests at the support backend, as the calling app's own client does, and gets its identity token. */
    fun identityToken(): String {
        // The trailing slash is trimmed so that each path joins the base with a single slash.
        val base = TestBackend.server.baseUrl().trimEnd('/')
        val http = OkHttpClient()
        // A body makes the call a JSON POST, while no body leaves it a GET. A bearer adds an
        // Authorization header. The response body is parsed as a JSON object, and a missing body
        // throws.
        fun call(path: String, body: JSONObject?, bearer: String? = null): JSONObject {
            val request = Request.Builder().url("$base/$path").apply {
                bearer?.let { header("Authorization", "Bearer $it") }
                body?.let { post(it.toString().toRequestBody("application/json".toMediaType())) }
            }.build()
            return http.newCall(request).execute().use { JSONObject(it.body!!.string()) }
        }
        val nonce = call("attestation/nonce", null).getString("nonce_jwt")
        // The attestation statement carries the nonce JWT in standard Base64, together with this
        // client's package name.
        val statement = JSONObject().put("nonce", java.util.Base64.getEncoder().encodeToString(nonce.toByteArray()))
            .put("apkPackageName", appId)
        val b64 = java.util.Base64.getUrlEncoder().withoutPadding()
        // Builds a compact JWS of three dot-joined parts. The first two are an empty JSON header
        // and the statement, both in unpadded Base64url, and the last is fixed text.
        val jws = "${b64.encodeToString("{}".toByteArray())}.${b64.encodeToString(statement.toString().toByteArray())}.sig"
        // The attest JWT is exchanged for an access token. Both are needed for the identity token:
        // the attest JWT goes in the body and the access token as the bearer.
        val attest = call("attestation/complete", JSONObject().put("nonce_jwt", nonce).put("app_attestation_jwt", jws)).getString("attest_jwt")
        val access = call("auth/token", JSONObject().put("attest_jwt", attest)).getString("access_token")
        // The identity token is issued for identityKey's public keyset, and the connection request
        // is later signed with identityKey.
        return call("identity-token", JSONObject().put("attest_jwt", attest)
            .put("public_key_json", CryptoHelpers.serializeKeysetHandleToString(identityKey.publicKeysetHandle)), access)
            .getString("identity_token_jwt")
    }

    /** Sends one request to the app's inter-app receiver and waits for the answer on its ResultReceiver. */
    fun send(action: InterappAction, vararg extras: Pair<String, Any?>): Pair<Int, Bundle> {
        var answer: Pair<Int, Bundle>? = null
        // Results are delivered through the main looper's handler, and the answer stays null until
        // then.
        val receiver = object : ResultReceiver(Handler(Looper.getMainLooper())) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                answer = resultCode to (resultData ?: Bundle())
            }
        }
        // The shadow gives the PendingIntent appId as its creator package, so the receiver sees
        // the request as coming from appId.
        val pendingIntent = PendingIntent.getBroadcast(app, 0, Intent(appId), PendingIntent.FLAG_IMMUTABLE)
        shadowOf(pendingIntent).setCreatorPackage(appId)
        val intent = Intent(action.actionString).setClassName(ch, InterappBroadcastReceiver::class.java.name)
            .putExtra("RESULT_RECEIVER", receiver).putExtra("CLIENT_APP_ID_PENDING_INTENT", pendingIntent)
        // Parcelable values, such as the Bitmap icon, are put as they are. Every other value is
        // put as its toString, and null values are left out.
        extras.forEach { (key, value) -> if (value is Parcelable) intent.putExtra(key, value) else value?.let { intent.putExtra(key, it.toString()) } }
        app.sendBroadcast(intent)
        // The wait ends once onReceiveResult has stored the answer. If no answer comes, the error
        // names the action.
        idleUntil { answer != null }
        return answer ?: error("No answer to ${action.name}")
    }

    /**
     * issuer, audience and expiration are set before claims runs, so claims can override them. A
     * null expiration leaves the token without an exp claim. The result is signed with
     * TinkECDSAP256JWTSigner over the given key.
     */
    fun sign(key: KeysetHandle = signingKey, expiration: Date? = null, issuer: String = appId, audience: String = ch,
             claims: JWTClaimsSet.Builder.() -> Unit): String =
        SignedJWT(JWSHeader(algorithm), JWTClaimsSet.Builder().issuer(issuer).audience(audience).expirationTime(expiration).apply(claims).build())
            .apply { sign(TinkECDSAP256JWTSigner(key)) }.serialize()

    /**
     * Encrypts with the app's connection encryption key, no context info and Base64 output. It
     * needs a completed authorization, since that is what sets chEncryptionKey.
     */
    fun encryptForApp(text: String): String =
        Base64.encode(chEncryptionKey.getPrimitive(HybridEncrypt::class.java).encrypt(text.toByteArray(), null))

    private fun claimOf(jwt: String, name: String): String = SignedJWT.parse(jwt).jwtClaimsSet.getStringClaim(name)

    /** BEGIN_AUTHORIZATION_REQUEST after a NONCE_REQUEST, with the caller's identity token served by its receiver. */
    fun beginAuthorization(scopes: Set<Scope>): Pair<Int, Bundle> = withIdentityToken {
        // Both JWTs use the nonce from one NONCE_REQUEST, and the app receives that nonce JWT
        // again alongside them.
        val nonceJwt = send(InterappAction.NONCE_REQUEST).second.getString("NONCE_JWT")!!
        // Signed with identityKey, the key the identity token names. It hands the app the public
        // signing and encryption keys for the connection.
        val connectionRequest = sign(identityKey) {
            claim("nonce", claimOf(nonceJwt, "nonce"))
            claim("connection_signing_key", CryptoHelpers.serializeKeysetHandleToString(signingKey.publicKeysetHandle))
            claim("connection_encryption_key", CryptoHelpers.serializeKeysetHandleToString(encryptionKey.publicKeysetHandle))
        }
        // Signed with signingKey, whose public key the connection request has just given. The code
        // challenge is the S256 challenge of codeVerifier.
        val authRequest = sign {
            claim("redirect_uri", redirectUri)
            claim("requested_scope", ScopeRequest(scopes).toJson())
            claim("code_challenge", CodeChallenge.computeChallenge(codeVerifier))
            claim("code_challenge_method", "S256")
            claim("read_data_group_public_keyset_handle", CryptoHelpers.serializeKeysetHandleToString(readGroupKey.publicKeysetHandle))
            claim("use_client_registry_listing", true)
            claim("authorization_usage_description", "to show your immunizations")
        }
        send(InterappAction.BEGIN_AUTHORIZATION_REQUEST, "NONCE_JWT" to nonceJwt,
            "CONNECTION_REQUEST_JWT" to connectionRequest, "AUTH_REQUEST_JWT" to authRequest)
    }

    /** A request answered while this app's receiver serves its identity token to the app. */
    private fun <T> withIdentityToken(request: () -> T): T {
        // A fresh identity token is fetched for each request this wraps.
        val tokenReceiver = CallerReceiver(identityToken())
        app.registerReceiver(tokenReceiver, IntentFilter(InterappAction.IDENTITY_TOKEN_REQUEST.actionString), Context.RECEIVER_EXPORTED)
        try {
            return request()
        } finally {
            app.unregisterReceiver(tokenReceiver)
        }
    }

    /** SINGLE_AUTHORIZATION_REQUEST after a NONCE_REQUEST: one-time sharing of cards of the given types, encrypted for [encryptionKey]. */
    fun singleAuthorization(vararg vcTypes: String): Pair<Int, Bundle> = withIdentityToken {
        val nonceJwt = send(InterappAction.NONCE_REQUEST).second.getString("NONCE_JWT")!!
        // Signed with identityKey and carrying the nonce, the requested types joined by commas (so
        // "a" and "b" give "a,b"), and the public key the shared cards are encrypted for.
        val request = sign(identityKey) {
            claim("nonce", claimOf(nonceJwt, "nonce"))
            claim("requested_vc_types", vcTypes.joinToString(","))
            claim("encryption_public_keyset_handle", CryptoHelpers.serializeKeysetHandleToString(encryptionKey.publicKeysetHandle))
        }
        // The creator package, name and an 8 by 8 icon describe the calling app to the app.
        send(InterappAction.SINGLE_AUTHORIZATION_REQUEST, "AUTHORIZATION_IDENTIFIER" to "single-1", "NONCE_JWT" to nonceJwt,
            "AUTH_REQUEST_JWT" to request, "CREATOR_PACKAGE" to appId, "APP_NAME" to "Example client",
            "APP_ICON" to Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
    }

    /** This app, installed, opens the app's AuthorizationActivity with its launch token, as [consent] begins. */
    fun open(launchToken: String): AuthorizationActivity {
        // RootBeer finds su on this Linux host; the device here is taken as one that is not rooted.
        ServiceLocatorImpl.instance.setRootDetectionRepository(DefaultRootDetectionRepository(false))
        // The client is installed with a label and an icon, and an activity is registered for its
        // redirect URI, so the package manager can resolve all three.
        val packages = shadowOf(app.packageManager)
        packages.installPackage(PackageInfo().apply { packageName = appId; applicationInfo = ApplicationInfo().apply { packageName = appId; nonLocalizedLabel = "Example client" } })
        packages.setApplicationIcon(appId, ColorDrawable(Color.BLUE))
        packages.addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(redirectUri)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = appId; name = "Redirect" } })
        // The launch URI uses appId as its scheme and carries the launch token as its token
        // parameter. The intent names AuthorizationActivity explicitly.
        val launch = Intent(Intent.ACTION_VIEW, Uri.Builder().scheme(appId).authority("authorize").appendQueryParameter("token", launchToken).build())
            .setClassName(ch, AuthorizationActivity::class.java.name).putExtra("EXTRA_APP_ID", appId)
            .putExtra("AUTHORIZATION_IDENTIFIER", "authorization-1").putExtra("AUTHORIZATION_LAUNCH_SOURCE", appId)
        // The activity is kept in consentScreen so tests can still reach it after consent returns.
        return Robolectric.buildActivity(AuthorizationActivity::class.java, launch).setup().get().also { consentScreen = it }
    }

    /**
     * The user's consent: this app, installed, opens the app's AuthorizationActivity with its launch token;
     * the user unlocks it with the passcode, taps the consent and confirms it. Gives the response code token
     * of the redirect the screen sends back to this app.
     */
    fun consent(launchToken: String, passcode: String = "135792"): String {
        val screen = open(launchToken)
        // The lock view counts as ready once its dots container has a click listener. The passcode
        // is then typed into its hidden input.
        val lock = settle { screen.supportFragmentManager.findFragmentById(R.id.screen_lock_fragment)?.view
            ?.takeIf { it.findViewById<View>(R.id.dots_container).hasOnClickListeners() } }
        lock.findViewById<TextView>(R.id.hidden_text_input).text = passcode
        // The consent list counts as ready once the recycler view in the authorization fragment's
        // primary child has at least one item.
        val rows = settle { screen.supportFragmentManager.findFragmentById(R.id.authorization_fragment)?.childFragmentManager
            ?.primaryNavigationFragment?.view?.findViewById<RecyclerView>(R.id.recycler_view)?.takeIf { (it.adapter?.itemCount ?: 0) > 0 } }
        // The consent button is the next-to-last row, so with 10 rows it sits at position 8.
        // Scrolling to it makes its view holder bind.
        val accept = rows.adapter!!.itemCount - 2
        rows.scrollToPosition(accept)
        settle { (rows.findViewHolderForAdapterPosition(accept) as? GenericPrimaryButtonViewHolder)?.button }.performClick()
        // The confirmation dialog's positive button confirms the consent.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positive_button).performClick()
        // The screen's next started activity is the redirect back to this client. Its token query
        // parameter is the response code token, and a redirect without one is an error.
        return settle { shadowOf(screen).nextStartedActivity }.data!!.getQueryParameter("token") ?: error("No consent")
    }

    /** The consent screen [open] last opened. */
    var consentScreen: AuthorizationActivity? = null

    /**
     * Polls value until it is non-null. Each round advances the main looper by 200 ms and sleeps
     * 10 ms, for up to 20 seconds of wall time, after which a null value is an error.
     */
    private fun <T : Any> settle(value: () -> T?): T {
        val deadline = System.currentTimeMillis() + 20_000
        var result = value()
        while (result == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(10)
            result = value()
        }
        return result ?: error("The consent screen never got there")
    }

    /** COMPLETE_AUTHORIZATION_REQUEST; on success keeps the connection token and the app's connection keys. */
    fun completeAuthorization(responseCodeToken: String): Pair<Int, Bundle> {
        // This token alone names the app as its issuer and the caller as its audience
        // (InterappServiceModel.createCompleteAuthorizationRequest).
        val request = sign(issuer = ch, audience = appId) {
            // The response code is the auth_response_code_identifier claim of the redirect's
            // token. It is sent with the verifier whose challenge went into the authorization
            // request.
            claim("response_code", claimOf(responseCodeToken, "auth_response_code_identifier"))
            claim("code_verifier", codeVerifier)
        }
        // The response code token itself is also sent, beside the signed request.
        return send(InterappAction.COMPLETE_AUTHORIZATION_REQUEST, "COMPLETE_AUTH_REQUEST_JWT" to request,
            "RESPONSE_CODE_JWT" to responseCodeToken).also { (_, bundle) ->
            bundle.getString("COMPLETE_AUTH_RESPONSE_JWT")?.let {
                // All three come from claims of the completion response. The two keysets are the
                // app's public connection keys, and encryptForApp uses the encryption one.
                connectionJwt = claimOf(it, "connection_token")
                chSigningKey = CryptoHelpers.readJsonKeysetHandle(claimOf(it, "common_health_connection_public_signing_keyset_handle"))
                chEncryptionKey = CryptoHelpers.readJsonKeysetHandle(claimOf(it, "common_health_connection_public_encryption_keyset_handle"))
            }
        }
    }

    /** A DATA_QUERY for the given types; gives the response URI the app encrypted for this app. */
    fun dataQuery(vararg types: DataType): Uri {
        // A sample-type query that reads the given data types.
        val query = DataQuery(DataQuery.Version.v1, DataQuery.QueryType.sample, setOf(
            DataQuery.Parameter.DataTypes(types.toSet()), DataQuery.Parameter.Action(DataQuery.Action.read)))
        // The query URI is encrypted for the app, placed in the dataQuery claim of a signed JWT,
        // and sent with the connection token.
        val answer = send(InterappAction.DATA_QUERY, "CONNECTION_JWT" to connectionJwt,
            "DATA_QUERY_JWT" to sign { claim("dataQuery", encryptForApp(query.uri.toString())) })
        val responseUri = claimOf(answer.second.getString("DATA_QUERY_RESPONSE_JWT")!!, "responseUri")
        // The responseUri claim is Base64 ciphertext for encryptionKey, and it is decrypted here
        // into the URI.
        return Uri.parse(String(encryptionKey.getPrimitive(HybridDecrypt::class.java).decrypt(Base64.decode(responseUri), null)))
    }

    /** The response URI with the signature of its token, as the app's content provider asks. */
    fun signedToken(uri: Uri, key: KeysetHandle = signingKey): Uri = uri.buildUpon().appendQueryParameter("token_signature",
        Base64.encode(key.getPrimitive(PublicKeySign::class.java).sign(Base64.decode(uri.getQueryParameter("token"))))).build()

    /** The whole authorization, ending with a connection. */
    fun connect(scopes: Set<Scope>) {
        // Begin, consent and complete run in that order. A begin answer without a launch token
        // stops the flow here.
        val launchToken = beginAuthorization(scopes).second.getString("AUTH_LAUNCH_REQUEST_TOKEN")
            ?: error("Begin authorization refused")
        completeAuthorization(consent(launchToken))
    }

    companion object {
        /** The device's trusted clock synced, the app's master key as its start makes it, and a user who has onboarded (onboardUser). */
        fun onboard(app: PHRApplication) {
            // The clock is synced first, then the master key is initialized, and only after both
            // is the user onboarded.
            TestBackend.runOffMain {
                DefaultRemoteClockSyncService(app, object : DefaultRemoteClockSyncService.ConfigProvider {
                    override suspend fun getConfig() = DefaultRemoteClockSyncService.Config(2, TestBackend.NTP_HOST, TestBackend.NTP_HOST, 1000)
                }).sync()
                app.component.masterKeyProvider(app).initialize()
            }
            onboardUser(app)
        }
    }
}
