/*
 * Posts one of two app notifications that share a title, launcher icon and tap action and differ
 * only in text and ID. getBuilder sets the shared parts, and each setNotification method adds its
 * own string resource and posts under its own ID.
 */
package jp.co.garnorex.banbanapp;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationUtil {
	/**
	 * Separate IDs let both notifications show at the same time. Posting again under the same ID
	 * replaces the earlier one.
	 */
	public static int NOTIFICATION_ID_1 = 1;
	public static int NOTIFICATION_ID_2 = 2;
	public static int REQUEST_CODE = 1;

	public static void setNotification1(Context context) {

		NotificationCompat.Builder builder = getBuilder(context);
		builder.setContentText(context.getResources().getString(
				R.string.notification_1));

		NotificationManagerCompat notificationManager = NotificationManagerCompat
				.from(context);
		notificationManager.notify(NOTIFICATION_ID_1, builder.build());
	}

	public static void setNotification2(Context context) {

		NotificationCompat.Builder builder = getBuilder(context);
		builder.setContentText(context.getResources().getString(
				R.string.notification_2));

		NotificationManagerCompat notificationManager = NotificationManagerCompat
				.from(context);
		notificationManager.notify(NOTIFICATION_ID_2, builder.build());
	}

	private static NotificationCompat.Builder getBuilder(Context context) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.mipmap.ic_launcher);
		builder.setContentTitle(context.getResources().getString(
				R.string.app_name));

		Intent thisAppIntent = new Intent();
		thisAppIntent.setAction(Intent.ACTION_MAIN);
		thisAppIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Names the package and the splash activity explicitly, so a tap opens that activity as a
		// launcher start.
		thisAppIntent.setClassName("jp.naisen.banban",
				"jp.co.garnorex.banbanapp.SplashActivity");
		// Both notifications use REQUEST_CODE and an identical intent, so they resolve to the same
		// PendingIntent. It is not one-shot, so a tap on either notification still opens the app.
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				REQUEST_CODE, thisAppIntent, 0);
		builder.setContentIntent(pendingIntent);
		// Removes the notification once the user taps it.
		builder.setAutoCancel(true);
		return builder;
	}
}
