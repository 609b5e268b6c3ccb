/*
 * Drives the app from its launch intent the way a user would. start() opens the first activity,
 * then for each requested click calls click(), follow() and show() in that order, so each screen
 * is recorded only after its permission prompts are answered and after any activity it starts has
 * been opened. open() and follow() call each other until a screen starts no further activity in
 * this package. roots() decides which window click() searches and which texts show() prints. An
 * optional session runs last, on whatever activity the clicks ended on, and tearDown stops Koin
 * after the run.
 */
package com.belrevia.toozglass.start

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView

import com.belrevia.bto.lib.protocol.message.BluetoothMessage
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType
import com.belrevia.stub.phone.CompanionPhone
import com.belrevia.stub.phone.Hardware
import com.belrevia.stub.phone.RadioShadow

import java.io.File
import java.time.Duration

import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupWindow

/**
 * The app's start: runs the launcher activity under Robolectric as a user would, clicks the view
 * ids given in -Dclicks (a `long:` prefix long-presses), prints each screen's visible texts, writes
 * a PNG of it to -Dout, and, with -Dsession, lets the companion phone stand-in connect and send
 * that file's lines, printing every reply. A session line is `TYPE JSON [payload file]`, or
 * `wait MS`, `battery PERCENT`, `sensor NAME VALUES...`, `click ID` or `screen LABEL` (prints and saves the screen).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [RadioShadow::class], qualifiers = "w411dp-h731dp")
class AppStart {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Screens go to the folder named by the out property, or to target/screens. mkdirs creates it
     * up front, so the writes in show() never meet a missing folder.
     */
    private val out = File(System.getProperty("out") ?: "target/screens").apply { mkdirs() }

    companion object {
        /**
         * These keys are spelled out as strings. follow() reads the requested names from the
         * request with the first key, and sends both keys back in the faked result.
         */
        private const val PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
        private const val PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS"
    }

    @After
    fun tearDown() {
        // Koin is process-wide, so stopping it here keeps a later test in the same JVM from
        // finding the app's Koin already started.
        stopKoin()
    }

    @Test
    fun start() {
        // This runs before the first activity is built, because open() runs that activity's setup
        // straight away.
        Hardware.install(app)
        // The !! fails the run at once if the package declares no launcher activity, since
        // getLaunchIntentForPackage then returns null.
        var activity = open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        show(activity, "0-start")
        // The list splits on spaces and commas and drops blank pieces. For example, "a, b" splits
        // into "a", "" and "b" and keeps "a" and "b". An unset property gives no clicks.
        val clicks = System.getProperty("clicks").orEmpty().split(' ', ',').filter { it.isNotBlank() }
        clicks.forEachIndexed { step, click ->
            println(">> $click")
            click(activity, click)
            // follow() may return a different activity, and the later clicks and screenshots
            // target that one. The label for the second click "long:send" is "2-send".
            activity = follow(activity)
            show(activity, "${step + 1}-${click.removePrefix("long:")}")
        }
        System.getProperty("session")?.let { session(activity, File(it)) }
    }

    /**
     * A name that is not an id in the app package makes getIdentifier return 0, which is handled
     * as "no view". Views are searched in roots() order, so an open dialog or popup wins over the
     * activity when both contain the same id.
     */
    private fun click(activity: Activity, click: String) {
        val name = click.removePrefix("long:")
        val id = app.resources.getIdentifier(name, "id", app.packageName)
        val view = if (id == 0) null else roots(activity).mapNotNull { it.findViewById<View>(id) }.firstOrNull()
        when {
            view == null -> println("!! no view '$name' on ${activity.javaClass.simpleName}")
            // performClick() would run a disabled or hidden view's listener, which no touch can reach.
            !view.isEnabled -> println("!! '$name' is disabled")
            !view.isShown -> println("!! '$name' is not shown")
            click.startsWith("long:") -> view.performLongClick()
            else -> view.performClick()
        }
    }

    /**
     * The intent must name an explicit component. setup() takes the activity through create, start
     * and resume before follow() handles whatever it started during that time.
     */
    private fun open(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return follow(Robolectric.buildActivity(type, intent).setup().get())
    }

    /**
     * Grants what the screen asks for, as a user would, and goes to the screen it opens.
     */
    private fun follow(activity: Activity): Activity {
        // Idling first lets posted work run, so requests and starts made from handlers are queued
        // before they are read below.
        idle()
        // Taken one at a time, so a request made while answering the one before is answered too.
        generateSequence { shadowOf(activity).nextStartedActivityForResult }
            .filter { it.intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS }
            .forEach { request ->
                val names = request.intent.getStringArrayExtra(PERMISSION_NAMES)!!
                // Each permission is printed by its last dotted part, so android.permission.CAMERA
                // prints as CAMERA.
                println(".. grants ${names.joinToString { it.substringAfterLast('.') }}")
                // Permissions are granted on the app first, so permission checks the activity
                // makes while handling the result already see them as held.
                shadowOf(app).grantPermissions(*names)
                // The result is routed the way the platform routes requestPermissions answers.
                // IntArray(names.size) holds one 0 per name, and 0 is
                // PackageManager.PERMISSION_GRANTED.
                shadowOf(activity).internalCallDispatchActivityResult(
                    "@android:requestPermissions:",
                    request.requestCode,
                    Activity.RESULT_OK,
                    Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, IntArray(names.size))
                )
                // Handling a result can post more work or start new requests, and idling lets the
                // sequence pick those up.
                idle()
            }
        // One started activity is taken per call. When none is queued, the current activity stays
        // the screen.
        val next = shadowOf(activity).nextStartedActivity ?: return activity
        // A start that leaves the package, or has no component, is printed and not followed. The
        // recursion then looks at the next queued start.
        if (next.component?.packageName != app.packageName) {
            // Permission requests are not printed again here because the loop above has already
            // printed them.
            if (next.action != PackageManager.ACTION_REQUEST_PERMISSIONS) println(".. asks Android: ${next.action}")
            return follow(activity)
        }
        println(".. opens ${next.component!!.shortClassName}")
        return open(next)
    }

    /**
     * The windows of the screen shown: the latest dialog and popup only while they are open and were created
     * from that activity, then the activity's own.
     */
    private fun roots(activity: Activity): List<View> = listOfNotNull(
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && owner(it.context) === activity }?.window?.decorView,
        shadowOf(app).latestPopupWindow?.takeIf { it.isShowing && owner(it.contentView.context) === activity }?.contentView,
        activity.window.decorView
    )

    /**
     * Walks down through ContextWrappers, such as the theme wrapper a dialog is built with, until
     * it reaches an Activity or a plain context. This lets roots() match a window to its activity
     * by identity.
     */
    private fun owner(context: Context): Context =
        if (context is ContextWrapper && context !is Activity) owner(context.baseContext) else context

    private fun show(activity: Activity, label: String) {
        // "(finished)" marks an activity that has called finish but is still the one this code
        // holds.
        println("== $label: ${activity.javaClass.simpleName}${if (activity.isFinishing) " (finished)" else ""}")
        roots(activity).forEach { printTexts(it) }
        // Only the activity's decor view is drawn, so dialogs and popups appear in the printed
        // texts but not in the PNG.
        val root = activity.window.decorView
        // A view that has not been laid out has width or height 0, which createBitmap rejects;
        // coerceAtLeast(1) gives such a view a 1-pixel image instead.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // PNG is lossless, so the quality value 100 has no effect.
        File(out, "$label.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   screen: ${File(out, "$label.png")}")
    }

    /**
     * Walks the views depth-first in child order and skips any subtree that is not shown. Buttons
     * and edit fields extend TextView, so their labels and contents print too. A WebView prints
     * its last loaded URL, and its children are still walked.
     */
    private fun printTexts(view: View) {
        if (!view.isShown) return
        when (view) {
            is WebView -> println("   [page] ${shadowOf(view).lastLoadedUrl}")
            is TextView -> if (view.text.isNotBlank()) {
                println("   ${view.text}${if (view.isEnabled) "" else " (disabled)"}")
            }
        }
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }

    private fun session(activity: Activity, file: File) {
        val phone = CompanionPhone()
        // A failed connect ends the session before any line runs, printing the exception's
        // message.
        try {
            phone.connect()
        } catch (e: IllegalStateException) {
            println("!! ${e.message}: the screen shown has not started Bluetooth")
            return
        }
        println("== session ${file.name}: the phone is connected")
        // Lines are trimmed first, then blank lines and lines starting with # are skipped.
        file.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.forEach { line ->
            val words = line.split(Regex("\\s+"))
            println(">> $line")
            when (words[0]) {
                "wait" -> {
                    val millis = words[1].toLong()
                    // The looper clock is advanced by MS and the same real time is slept, so
                    // delayed main-thread work and work on other threads both get that long.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
                    Thread.sleep(millis)
                }
                "battery" -> Hardware.battery(app, words[1].toInt())
                "screen" -> show(activity, "session-${words[1]}")
                "click" -> click(activity, words[1])
                "sensor" -> Hardware.sensorEvent(app, words[1], words.drop(2).map { it.toFloat() }.toFloatArray())
                else -> {
                    // The JSON runs from after the first space to the last '}', and the brace is
                    // added back. For example, `TYPE {"a":1} pic.jpg` gives `{"a":1}` and the
                    // payload file pic.jpg, which is read from the session file's folder. With
                    // nothing after the brace, the payload is empty.
                    val json = line.substringAfter(' ').substringBeforeLast('}') + "}"
                    val payload = line.substringAfterLast('}').trim().takeIf { it.isNotEmpty() }
                        ?.let { File(file.parentFile, it).readBytes() } ?: ByteArray(0)
                    // first() throws for a type name that no enum entry carries, and that ends the
                    // run.
                    val type = BluetoothMessageType.values().first { it.typeName == words[0] }
                    phone.send(BluetoothMessage.createGenericMessage(type.code, json.toByteArray(), payload))
                }
            }
            // Replies are read until the phone hears nothing for 0.7 s, or for 2 s at the most.
            val until = System.currentTimeMillis() + 2000
            // generateSequence stops at the first null from next() or once the deadline has
            // passed. The deadline is checked only between replies.
            generateSequence { if (System.currentTimeMillis() < until) phone.next(700) else null }.forEach { reply ->
                println("<< ${BluetoothMessageType.fromCode(reply.messageType)} ${String(reply.jsonData)} payload=${reply.payloadSize}")
            }
        }
        // A final screen labelled "session" records where the session left the app.
        show(activity, "session")
    }

    /**
     * Main-looper idling alternates three times with short real sleeps, so work handed to other
     * threads can post back and be run. A last idle runs whatever arrived during the final sleep.
     */
    private fun idle() {
        repeat(3) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
