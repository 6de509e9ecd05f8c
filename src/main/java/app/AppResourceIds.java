package app;

import com.norvivo.icx.R;

/**
 * String resources of the telemetry service's foreground notification: the channel ID, and the
 * notification ID as text that parses as an int.
 */
public final class AppResourceIds {
    public static final int notificationChannelId = R.string.telemetry_channel_id;
    public static final int notificationId = R.string.telemetry_notification_id;
}
