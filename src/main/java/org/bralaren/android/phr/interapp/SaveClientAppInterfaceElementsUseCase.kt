/*
 * Stores a client app's display name and icon through the repository, in one of two ways. In the
 * context overload, the name and icon are read from the installed package on the Default
 * dispatcher and the icon is converted to a Bitmap before saving. If either the name or the icon
 * is missing, nothing is saved. The other overload saves caller-supplied values without any
 * lookup.
 */
package org.bralaren.android.phr.interapp

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.bralaren.android.phr.data.interapp.models.ClientApplicationInterfaceElements
import org.bralaren.android.phr.data.interapp.repository.InterappRepository
import org.bralaren.android.phr.util.getAppIcon
import org.bralaren.android.phr.util.getAppName

class SaveClientAppInterfaceElementsUseCase(
    private val interappRepository: InterappRepository,
) {

    /**
     * Both the lookup and the drawing run on Dispatchers.Default, and so does the repository save
     * at the end.
     */
    suspend fun saveElements(context: Context, appId: String): Unit = withContext(Dispatchers.Default) {
        val appIcon = context.getAppIcon(appId)
        // A null name ends the call early, without saving.
        val appName = context.getAppName(appId) ?: return@withContext
        if (appIcon == null) return@withContext

        // Non-bitmap drawables are rendered onto a bitmap of at least 1x1 pixels
        val bitmapIcon = when {
            // A BitmapDrawable's own bitmap is reused directly rather than redrawn.
            appIcon is BitmapDrawable -> appIcon.bitmap
            else -> Bitmap.createBitmap(
                appIcon.intrinsicWidth.takeIf { it > 0 } ?: 1,
                appIcon.intrinsicHeight.takeIf { it > 0 } ?: 1,
                Bitmap.Config.ARGB_8888
            ).also { bitmap ->
                val canvas = Canvas(bitmap)
                // draw paints into the drawable's bounds, so the bounds must match the canvas.
                // Sizes come from the intrinsic dimensions: an icon with intrinsic size 108x108
                // gets a 108x108 bitmap. One that reports -1 for both, as a ColorDrawable does,
                // falls back to 1x1.
                appIcon.setBounds(0, 0, canvas.width, canvas.height)
                appIcon.draw(canvas)
            }
        }

        val clientApplicationInterfaceElements = ClientApplicationInterfaceElements(
            appId,
            appName,
            bitmapIcon
        )

        interappRepository.saveClientApplicationInterfaceElements(clientApplicationInterfaceElements)
    }

    // Stores a name and icon that the caller supplied itself.
    suspend fun saveElements(appId: String, name: String, icon: Bitmap) =
        interappRepository.saveClientApplicationInterfaceElements(ClientApplicationInterfaceElements(appId, name, icon))
}
