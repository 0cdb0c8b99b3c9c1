/*
 * Builds the foreground notification for playback: a custom RemoteViews layout showing the current
 * bar's name and tempo, with a play/stop button. The three PendingIntents (open the activity,
 * toggle playback, stop the service) are built once when the object is constructed and reused by
 * every buildNotification call. buildNotification creates the low-importance channel on API 26+
 * only if it is missing. It then reads App.currentBar, so a bar must be set before the call.
 */
package ch.belleren.sevenmetronome.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.TypedValue
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import ch.belleren.sevenmetronome.R
import ch.belleren.sevenmetronome.controller.MetronomeActivity
import ch.belleren.sevenmetronome.controller.MetronomeService
import ch.belleren.sevenmetronome.data.bar.Bar

class PlaybackNotification(private val context: Context) {

    private val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Resolved once at construction. resolveAccentColor applies MetronomeTheme to the passed
     * context's theme with force=true, so that theme is modified as a side effect.
     */
    private val accentColor: Int = resolveAccentColor(context)

    private fun resolveAccentColor(context: Context): Int {
        val typedValue = TypedValue()
        context.theme.applyStyle(R.style.MetronomeTheme, true)
        context.theme.resolveAttribute(R.attr.colorSecondary, typedValue, true)
        return typedValue.data
    }

    companion object {
        /**
         * Used as the channel id everywhere: channel creation, the existence lookup and the
         * builder.
         */
        private val PLAYING_NOTIFICATION =
            "ch.belleren.sevenmetronome.PLAYING_NOTIFICATION"
    }

    private val openAppIntent =
        Intent(context, MetronomeActivity::class.java)
    /**
     * FLAG_UPDATE_CURRENT keeps any matching existing PendingIntent and only replaces its extras.
     */
    private val openAppPendingIntent = PendingIntent.getActivity(
        context, 0,
        openAppIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    private val killServiceIntent =
        Intent(context, MetronomeService::class.java)
            .setAction("ch.belleren.sevenmetronome.action.ACTION_KILL_SERVICE")
    /**
     * Used as the delete intent, so it fires when the user dismisses the notification.
     * FLAG_CANCEL_CURRENT discards a matching existing PendingIntent before creating this one.
     */
    private val killServicePendingIntent = PendingIntent.getService(
        context, 0,
        killServiceIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    private val togglePlaybackIntent =
        Intent()
            .setClass(context, MetronomeService::class.java)
            .setAction("ch.belleren.sevenmetronome.action.TOGGLE_PLAYBACK")
    /**
     * Both service PendingIntents use request code 0 for MetronomeService, and they stay distinct
     * only because their actions differ.
     */
    private val togglePlaybackPendingIntent = PendingIntent.getService(
        context, 0, togglePlaybackIntent, PendingIntent.FLAG_IMMUTABLE
    )

    private fun createNotificationChannel() {
        val importance = NotificationManager.IMPORTANCE_LOW
        val notificationChannel =
            NotificationChannel(PLAYING_NOTIFICATION, context.getString(R.string.app_name), importance)
        notificationChannel.description =
            context.getString(R.string.notification_channel_description)
        notificationManager.createNotificationChannel(notificationChannel)
    }

    private fun bindRemoteViews(
        remoteViews: RemoteViews,
        bar: Bar,
        isPlaying: Boolean
    ) {
        remoteViews.setTextViewText(R.id.notification_title, bar.name)
        remoteViews.setTextViewText(
            R.id.notification_subtitle, bar.tempo.bpmText + " BPM"
        )

        // update icon according to our playback state
        val iconResId = if (!isPlaying) R.drawable.ic_play else R.drawable.ic_stop
        // The button shows the action a tap performs: play while stopped, stop while playing.
        remoteViews.setImageViewResource(R.id.notification_play, iconResId)

        remoteViews.setOnClickPendingIntent(
            R.id.notification_play,
            togglePlaybackPendingIntent
        )
    }

    private fun hasNotificationChannel(): Boolean {
        return notificationManager.getNotificationChannel(PLAYING_NOTIFICATION) != null
    }

    private fun shouldCreateChannel(): Boolean {
        // Channels exist only from API 26. The existence check skips a second creation call on
        // every rebuild.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !hasNotificationChannel()
    }

    fun buildNotification(ctx: Context, isPlaying: Boolean): Notification {

        if (shouldCreateChannel()) {
            createNotificationChannel()
        }

        // Below API 26, NotificationCompat ignores the channel id.
        val builder = NotificationCompat.Builder(context, PLAYING_NOTIFICATION)

        // A playing notification cannot be swiped away. Once stopped it can be, which fires
        // killServicePendingIntent.
        if (isPlaying) {
            builder.setOngoing(true)
        } else {
            builder.setOngoing(false)
        }
        builder.setColor(accentColor)

        val bar =
            App.currentBar

        val remoteViews = RemoteViews(
            ctx.packageName,
            R.layout.notification_content
        )

        // bar!! throws if App.currentBar is null.
        bindRemoteViews(remoteViews, bar!!, isPlaying)

        // The timestamp is set but hidden by setShowWhen(false). VISIBILITY_PUBLIC exposes the
        // full content on the lock screen.
        builder.setContentIntent(openAppPendingIntent)
            .setDeleteIntent(killServicePendingIntent)
            .setCategory(NotificationCompat.CATEGORY_TRANSPORT)
            .setWhen(System.currentTimeMillis())
            .setShowWhen(false)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setSmallIcon(R.drawable.ic_7metronome)
            .setCustomContentView(remoteViews)
            .setStyle(NotificationCompat.DecoratedCustomViewStyle())
        return builder.build()

    }


}
