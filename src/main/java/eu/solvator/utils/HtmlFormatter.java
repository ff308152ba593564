package eu.solvator.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.Html;

/**
 * Html text helpers for resources and notifications.
 */
public final class HtmlFormatter {

    private HtmlFormatter() {
    }

    /**
     * Formats the string resource with the arguments and reads the result as html.
     */
    public static CharSequence format(Context context, int resId, Object... args) {
        return fromHtml(context.getString(resId, args));
    }

    public static CharSequence fromHtml(String html) {
        return Html.fromHtml(html);
    }

    /**
     * An android.resource:// uri of the drawable.
     */
    public static Uri getResourceUri(Context context, int drawableRes) {
        Resources resources = context.getResources();
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                + resources.getResourcePackageName(drawableRes) + '/'
                + resources.getResourceTypeName(drawableRes) + '/'
                + resources.getResourceEntryName(drawableRes));
    }

    /**
     * Cancels the shown notifications posted with the tag.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void cancelNotifications(Activity activity, String tag) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification notification : manager.getActiveNotifications()) {
            if (tag.equals(notification.getTag()))
                manager.cancel(notification.getTag(), notification.getId());
        }
    }
}
