/*
 * Shows a web page in a WebView inside a fragment. onCreateView inflates the layout, and
 * initWebView enables JavaScript and wide-viewport scaling, then loads the URL taken from the
 * navigation arguments. Every later link opens in the same view.
 */
package org.bralaren.android.phr.ui.shl

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import org.bralaren.android.phr.R

class IPSViewerFragment : Fragment() {

    private lateinit var webView: WebView

    private fun initWebView(view: View) {
        webView = view.findViewById(R.id.js_site)
        webView.settings.javaScriptEnabled = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        webView.webViewClient = UrlOverrideClient()

        webView.loadUrl(viewerUrl())
    }

    private fun viewerUrl(): String {
        // The navArgs delegate reads this fragment's arguments, so the fragment must have been
        // navigated to with an IpsViewerArgs url.
        val args: IpsViewerArgs by navArgs()
        return args.url
    }

    private class UrlOverrideClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (url != null && view != null) {
                view.loadUrl(url)
            }
            // Returning true marks each link as handled here, so navigation stays inside this
            // WebView rather than leaving it.
            return true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_ips_viewer, container, false)
        initWebView(view)
        return view
    }
}
