package org.bralaren.android.phr

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.bralaren.android.phr.data.rootdetection.DefaultRootDetectionRepository
import org.bralaren.android.phr.ServiceLocatorImpl
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import java.io.File
import java.time.Duration

/**
 * The app's start under Robolectric, its host here (README: Start). Creates the application from the
 * manifest, launches the manifest's launcher activity (or the activity that answers -Dstart.uri=<deep link>),
 * lets it settle, prints what the screen shows and writes a PNG of it to -Dstart.png=<path>.
 * Run only by name (surefire excludes it from the test run).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
class AppStart {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        // The support backend and keystore stand-ins, and the device's start of the manifest's initializers.
        TestBackend.server.setDeviceGenuine(System.getProperty("start.genuine", "true").toBoolean())
        TestBackend.startHost()
        // RootBeer finds su on this Linux host; the device is taken as not rooted unless -Dstart.rooted=true.
        if (!System.getProperty("start.rooted", "false").toBoolean()) {
            ServiceLocatorImpl.instance.setRootDetectionRepository(DefaultRootDetectionRepository(false))
        }
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: error("the manifest names no launcher activity")
        val intent = System.getProperty("start.uri")?.let { Intent(Intent.ACTION_VIEW, Uri.parse(it)).setComponent(launch.component) }
            ?: launch
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<out Activity>
        val controller = Robolectric.buildActivity(activityClass, intent).setup()
        repeat(System.getProperty("start.settle", "40").toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            Thread.sleep(50)
        }
        val root = controller.get().window.decorView
        println("== ${activityClass.name} shows:")
        describe(root, 0)
        System.getProperty("start.png")?.let { path ->
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File(path).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== screen written to $path")
        }
    }

    private fun describe(view: View, depth: Int) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotBlank() }?.let { " \"$it\"" } ?: ""
        println("  ".repeat(depth) + view.javaClass.simpleName + (id?.let { " #$it" } ?: "") + text)
        if (view is ViewGroup) for (i in 0 until view.childCount) describe(view.getChildAt(i), depth + 1)
    }
}
