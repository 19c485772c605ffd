/*
 * Profile picture sizes, each giving the pixel size a saved bitmap is scaled to.
 */
package org.bralaren.android.phr.data.user

enum class ProfileImageSizeType(val maxWidth: Int) {
    FULL(500),
    SMALL(250)
}
