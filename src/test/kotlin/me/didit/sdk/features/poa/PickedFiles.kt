package me.didit.sdk.features.poa

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO
import me.didit.sdk.HostRun
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.encryption.AccessPermission
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.robolectric.Shadows.shadowOf

/** What the system's pickers and camera do for the verification screens in these tests. */
internal object PickedFiles {
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    /**
     * A file a picker hands over: a content URI whose provider gives its type and name. Its bytes are served as a
     * stream: Robolectric can't close a stream over a file descriptor on JDK 17 (FileDescriptor.fd is closed to it).
     */
    fun content(name: String, bytes: ByteArray): Uri {
        val file = File(context.cacheDir, name).apply { writeBytes(bytes) }
        return served(FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file), bytes)
    }

    fun served(uri: Uri, bytes: ByteArray): Uri = uri.also { shadowOf(context.contentResolver).registerInputStreamSupplier(it) { bytes.inputStream() } }

    /**
     * Answers the activity that the screen started for a result, as the system's app would ([answer] null: cancelled).
     * With [recreated], the system recreates the screen's activity while that app is in front, and the new one gets the result.
     */
    fun answer(run: HostRun, recreated: ActivityScenario<*>? = null, answer: (Intent) -> Intent?) {
        run.await("an activity started for a result") { shadowOf(screen()).peekNextStartedActivityForResult() != null }
        val request = shadowOf(screen()).nextStartedActivityForResult
        val result = answer(request.intent)
        recreated?.recreate()
        shadowOf(screen()).callOnActivityResult(request.requestCode, if (result != null) Activity.RESULT_OK else Activity.RESULT_CANCELED, result)
    }

    /** The document or photo picker hands over [uri]. */
    fun pick(run: HostRun, uri: Uri) = answer(run) { Intent().setData(uri) }

    /** The camera app writes [jpeg] where the intent asks (EXTRA_OUTPUT, the screen's FileProvider URI) and reports success. */
    fun takePhoto(run: HostRun, jpeg: ByteArray, recreated: ActivityScenario<*>? = null) = answer(run, recreated) { intent ->
        @Suppress("DEPRECATION") val uri = checkNotNull(intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT))
        File(context.cacheDir, checkNotNull(uri.lastPathSegment)).writeBytes(jpeg)
        served(uri, jpeg)
        Intent()
    }

    /** The SDK's activity on screen (the host's own activity stays resumed beside it under Robolectric). */
    private fun screen(): Activity =
        ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).filterIsInstance<ComponentActivity>().single()
}

/** A one-page PDF with [lines] as its text layer, encrypted with [password] when one is given. */
internal fun pdf(lines: List<String>, password: String? = null): ByteArray = PDDocument().use { doc ->
    val page = PDPage().also { doc.addPage(it) }
    PDPageContentStream(doc, page).use { text ->
        text.beginText()
        text.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 12f)
        text.newLineAtOffset(50f, 740f)
        lines.forEach { text.showText(it); text.newLineAtOffset(0f, -18f) }
        text.endText()
    }
    password?.let { doc.protect(StandardProtectionPolicy("owner", it, AccessPermission()).apply { encryptionKeyLength = 128 }) }
    ByteArrayOutputStream().also { doc.save(it) }.toByteArray()
}

internal fun jpeg(image: BufferedImage): ByteArray = ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
