package androidx.core.view.inputmethod

import android.content.ClipData
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.activity.result.ActivityResultCallback
import androidx.core.os.CancellationSignal
import androidx.core.view.ContentInfoCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.fragment.app.SpecialEffectsController
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.common.util.Consumer
import androidx.media3.common.util.ListenerSet
import androidx.media3.extractor.BinarySearchSeeker
import androidx.media3.extractor.FlacStreamMetadata
import androidx.media3.extractor.text.CuesWithTiming
import androidx.media3.extractor.text.SubtitleExtractor
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import coil.EventListener
import coil.ImageLoader
import coil.request.ImageRequest

import com.brasavio.store.security.RootManager
import com.brasavio.store.ui.fragments.ChatFragment
import com.brasavio.store.ui.fragments.InstalledFragment
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.google.android.material.canvas.CanvasCompat
import com.google.android.material.navigation.NavigationView
import com.google.common.collect.ImmutableList
import com.topjohnwu.superuser.Shell

import okhttp3.Call

// Shared callback object: [c] selects the behaviour for members that serve
// several call sites and [d] holds the captured target.
class b(
    val c: Int,
    val d: Any?,
) : InputConnectionCompat.OnCommitContentListener,
    CancellationSignal.OnCancelListener,
    ListenerSet.Event<Player.Listener>,
    BinarySearchSeeker.SeekTimestampConverter,
    Consumer<CuesWithTiming>,
    EventListener.Factory,
    Shell.GetShellCallback,
    ActivityResultCallback<Map<String, Boolean>>,
    SwipeRefreshLayout.OnRefreshListener,
    SynchronizationGuard.CriticalSection<Any?>,
    AccessibilityViewCommand,
    CanvasCompat.CanvasOperation,
    okhttp3.EventListener.Factory
{

    @Suppress("UNCHECKED_CAST")
    override fun onShell(shell: Shell) {
        // The captured value must be a (Boolean) -> Unit callback, which is handed over along with
        // the shell that was obtained.
        RootManager.onShellReady(d as (Boolean) -> Unit, shell)
    }

    @Suppress("UNCHECKED_CAST")
    override fun accept(cues: CuesWithTiming) {
        // Tag 6 means d is a SubtitleExtractor. Any other tag expects an ImmutableList.Builder
        // that collects each cue in arrival order.
        when (c) {
            6 -> {
                SubtitleExtractor.c(d as SubtitleExtractor, cues)
                throw NullPointerException()
            }
            else -> (d as ImmutableList.Builder<CuesWithTiming>).add(cues)
        }
    }

    override fun b(view: View): Boolean {
        val handleView = d as BottomSheetDragHandleView
        // While handleView.o is false, the command reports itself unhandled and leaves the sheet
        // state unchanged.
        if (!handleView.o) {
            return false
        }
        val behavior = handleView.m
        val canHalfExpand = !behavior.k
        val state = behavior.U
        // States 4 and 3 switch to each other, or both go to 6 when behavior.k is false. Any other
        // state goes to 3 if handleView.p is set, else 4.
        val nextState = when (state) {
            4 -> if (canHalfExpand) 6 else 3
            3 -> if (canHalfExpand) 6 else 4
            else -> if (handleView.p) 3 else 4
        }
        behavior.c(nextState)
        return true
    }

    override fun onActivityResult(result: Map<String, Boolean>) {
        val fragment = d as ChatFragment
        // The gallery opens only when every requested permission was granted.
        if (result.values.all { it }) {
            // An empty result map also opens the gallery, because all() is true when there are no
            // elements.
            fragment.openGallery()
        } else {
            Toast.makeText(
                fragment.requireContext(),
                "\u26a0\ufe0f Necesitas dar permisos para acceder a la galer\u00eda",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    override fun create(request: ImageRequest): EventListener =
        ImageLoader.Builder.a(d as EventListener, request)

    override fun onRefresh() {
        (d as InstalledFragment).loadInstalledApps()
    }

    // Every call gets the same listener instance, not a new one per call.
    override fun create(call: Call): okhttp3.EventListener = d as okhttp3.EventListener

    // Tags 12 to 14 pick a store operation, and any other tag treats d as a WorkInitializer. Tag
    // 13 and the fallback return null.
    override fun execute(): Any? = when (c) {
        12 -> (d as EventStore).e()
        13 -> {
            (d as Uploader).i.f()
            null
        }
        14 -> (d as ClientHealthMetricsStore).b()
        else -> {
            val initializer = d as WorkInitializer
            @Suppress("UNCHECKED_CAST")
            for (context in initializer.b.A() as Iterable<TransportContext>) {
                initializer.c.a(context, 1)
            }
            null
        }
    }

    override fun timeUsToTargetTime(timeUs: Long): Long {
        val metadata = d as FlacStreamMetadata
        // Multiplying before dividing keeps precision. For example, timeUs 2,000,000 with e 44,100
        // gives 88,200, which is then clamped to the range 0 to j - 1.
        return androidx.media3.common.util.Util.k(timeUs * metadata.e / 1000000L, 0L, metadata.j - 1L)
    }

    override fun onCommitContent(compat: InputContentInfoCompat, flags: Int, opts: Bundle?): Boolean {
        val view = d as View
        var extras = opts
        // On API 25 and later with flag bit 1 set, permission is requested first. If that throws,
        // a warning is logged and nothing is inserted.
        if (Build.VERSION.SDK_INT >= 25 && (flags and 1) != 0) {
            try {
                compat.a.d()
            } catch (e: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                return false
            }
            val contentInfo = compat.a.b() as Parcelable
            // The caller's bundle is copied, not modified, and a null bundle becomes a new empty
            // one.
            extras = if (extras == null) Bundle() else Bundle(extras)
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", contentInfo)
        }
        val impl = compat.a
        val clip = ClipData(impl.a(), ClipData.Item(impl.c()))
        val builder = ContentInfoCompat.Builder(clip, 2)
        builder.d(impl.e())
        builder.b(extras)
        // Returns true only when ViewCompat.O returns null.
        return ViewCompat.O(view, builder.a()) == null
    }

    override fun invoke(listener: Player.Listener) {
        listener.D(d as MediaMetadata)
    }

    override fun run(canvas: Canvas) {
        NavigationView.g(d as NavigationView, canvas)
    }

    override fun onCancel() {
        (d as SpecialEffectsController.Operation).a()
    }
}
