/*
 * Static one-line wrappers around platform calls. Some build notification channels with fixed ids
 * and importance levels or read existing channels back by id. The rest pass straight through to a
 * foreground service start, an install reason, canvas clipping, a StrictMode detector and a
 * receiver registration that is not exported. Channels returned here are only constructed;
 * registering them with a NotificationManager is the caller's job. The get and create methods that
 * share an id pair up, so a caller can look a channel up first and build it only when the lookup
 * finds nothing.
 */
package com.brasavio.store.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.StrictMode;

import com.brasavio.store.ui.GameDetailsActivity;

public abstract class NotificationHelper {

    /**
     * IMPORTANCE_HIGH lets notifications on this channel make a sound and appear as heads-up. An
     * app cannot raise a channel's importance after it is registered, so a different importance
     * needs a new channel id.
     */
    public static NotificationChannel createBrasaVioChannel() {
        return new NotificationChannel(
            "cuban_mods_notifications",
            "Store Notifications",
            NotificationManager.IMPORTANCE_HIGH
        );
    }

    public static NotificationChannel getFcmFallbackChannel(NotificationManager manager) {
        // Returns null when no channel with this id has been registered. The id must stay
        // identical to the one in createFcmFallbackChannel.
        return manager.getNotificationChannel("fcm_fallback_notification_channel");
    }

    public static NotificationChannel createFcmFallbackChannel(String channelName) {
        return new NotificationChannel(
            "fcm_fallback_notification_channel",
            channelName,
            NotificationManager.IMPORTANCE_DEFAULT
        );
    }

    public static void setChannelDescription(NotificationChannel channel) {
        // This only sets the text on the object. The change reaches the system when the channel is
        // registered or registered again.
        channel.setDescription("Notificaciones de nuevos mods y actualizaciones");
    }

    public static NotificationChannel createVpnChannel() {
        // IMPORTANCE_LOW posts silently, with no sound and no heads-up display.
        return new NotificationChannel(
            "india_vpn_channel",
            "VPN India",
            NotificationManager.IMPORTANCE_LOW
        );
    }

    public static NotificationChannel getGmsAvailabilityChannel(NotificationManager manager) {
        // Returns null if the channel does not exist yet. It shares its id with
        // createGmsAvailabilityChannel, so a channel built there and registered is what this
        // lookup returns.
        return manager.getNotificationChannel("com.google.android.gms.availability");
    }

    public static NotificationChannel createGmsAvailabilityChannel(String channelName) {
        return new NotificationChannel(
            "com.google.android.gms.availability",
            channelName,
            NotificationManager.IMPORTANCE_HIGH
        );
    }

    public static void hideChannelBadge(NotificationChannel channel) {
        // Turns off the launcher badge for this channel. Like the description, this only takes
        // effect once the channel is registered.
        channel.setShowBadge(false);
    }

    public static void startForegroundService(Context context, Intent intent) {
        // The started service must call startForeground shortly after it starts, or the system
        // stops it and reports an error.
        context.startForegroundService(intent);
    }

    public static void setInstallReason(PackageInstaller.SessionParams params) {
        // Marks the install session as started by the user.
        params.setInstallReason(PackageManager.INSTALL_REASON_USER);
    }

    public static void clipOutRect(Canvas canvas, RectF rect) {
        // Removes the rectangle from the canvas's current clip. Later drawing skips that area
        // until the clip is restored, for example with a save and restore pair.
        canvas.clipOutRect(rect);
    }

    public static void enableUnbufferedIoDetection(StrictMode.ThreadPolicy.Builder builder) {
        // Only enables the detector on the builder. It takes effect once the built policy is
        // applied with StrictMode.setThreadPolicy.
        builder.detectUnbufferedIo();
    }

    public static void registerReceiverNotExported(GameDetailsActivity activity, BroadcastReceiver receiver, IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED stops broadcasts from other apps from reaching this receiver. The
        // receiver stays registered until the activity unregisters it.
        activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
}
