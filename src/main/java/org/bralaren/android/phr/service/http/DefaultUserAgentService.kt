/*
 * Builds a user agent from the package name, a fixed version and version code, and the http.agent
 * property.
 */
package org.bralaren.android.phr.service.http

import android.content.Context
import org.bralaren.android.common.http.UserAgentService

class DefaultUserAgentService(context: Context): UserAgentService {
    private val packageName: String = context.packageName
    private val version = "1.12.1"
    private val versionCode = 248
    override fun userAgent(): String {
        // Package a.b yields "a.b/1.12.1/248 <http.agent>"; an unset property prints as null.
        return "$packageName/${version}/${versionCode} ${System.getProperty("http.agent")}"
    }

}
