/*
 * The IPS wizard's third page: the summary's title, the link's passcode and how many days the link
 * lives; Generate hands them on with the expiry as a time in milliseconds.
 */
package org.bralaren.android.phr.ui.shl.ipsgeneration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import org.bralaren.android.phr.R
import java.util.concurrent.TimeUnit

class ConfigurationFragment : Fragment() {
    private var onGenerate: (String, String, Long) -> Unit = { _, _, _ -> }

    fun setOnGenerate(onGenerate: (title: String, passCode: String, expiresAt: Long) -> Unit) {
        this.onGenerate = onGenerate
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_ips_configuration, container, false).apply {
            val title = findViewById<EditText>(R.id.ips_title)
            val passcode = findViewById<EditText>(R.id.ips_passcode)
            val days = findViewById<EditText>(R.id.ips_expiry_days)
            findViewById<View>(R.id.ips_generate_button).setOnClickListener {
                val lifetime = TimeUnit.DAYS.toMillis(days.text.toString().toLongOrNull() ?: 1)
                onGenerate(title.text.toString(), passcode.text.toString(), System.currentTimeMillis() + lifetime)
            }
        }
}
