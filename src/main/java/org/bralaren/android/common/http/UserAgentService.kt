/*
 * Supplies a user-agent string; each implementation decides its content.
 */
package org.bralaren.android.common.http

interface UserAgentService {
  fun userAgent(): String
}
