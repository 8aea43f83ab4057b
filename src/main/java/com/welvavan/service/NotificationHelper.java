/*
 * Builds and posts status-bar notifications that open app screens when tapped, and cancels them by
 * id. Each show method builds an Intent and hands it to postNotification. If HTApplication reports
 * the app is not running, the Intent targets a home activity carrying "nextintent" and target
 * extras; otherwise it targets the detail activity itself. postNotification uses the notification
 * id as the PendingIntent request code, so one id replaces both the earlier notification and its
 * tap action. Id 0 is shared by message notifications, untagged showNotification calls and
 * clearNotification, which also reopens the gate held in isMessagePending.
 */
package com.welvavan.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.welvavan.Analytics;
import com.welvavan.AppHelper;
import com.welvavan.HTApplication;
import com.welvavan.bbs.AppResources;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.framework.AppFramework;
import com.welvavan.ui.action.ActionDetailActivity;
import com.welvavan.ui.action.CompatActionDetailActivity;
import com.welvavan.ui.area.news.NewsDetailActivity;
import com.welvavan.ui.bbs.TopicDetailActivity;
import com.welvavan.ui.game.ResourceCuzAcitivity;
import com.welvavan.ui.home.HomeActivity;
import com.welvavan.ui.profile.MessageHistoryActivity;
import com.tencent.smtt.sdk.QbSdk;

public class NotificationHelper {
	/**
	 * Built by getInstance with a plain null check on first use.
	 */
	private static NotificationHelper instance = null;
	/**
	 * Fetched once from the application context, so every method posts and cancels through the
	 * same manager.
	 */
	private NotificationManager notificationManager = null;
	/**
	 * Set by the first showMessageNotification call and cleared only by clearNotification; while
	 * true, further message notifications are dropped.
	 */
	private boolean isMessagePending = false;

	private NotificationHelper() {
		notificationManager = ((NotificationManager) AppFramework.getInstance()
				.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * AppFramework's application context must be available by the first call, since the
	 * constructor reads it.
	 */
	public static NotificationHelper getInstance() {
		if (instance == null) {
			instance = new NotificationHelper();
		}
		return instance;
	}

	/*
	 * Show the Notification: @param tag: show separately if given a tag; set
	 * default tag in case tag equals null
	 */
	public void showNotification(Intent in, String title, String content,
			int ID, String tag) {
		// This PendingIntent uses request code 0 with FLAG_CANCEL_CURRENT. A later one whose
		// intent matches an earlier one (extras are not compared) cancels it, so the older
		// notification's tap no longer fires.
		PendingIntent pi = PendingIntent.getActivity(AppFramework.getInstance()
				.getAppContext(), 0, in, PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(AppFramework.getInstance().getAppContext());
		Notification nf = builder.setContentIntent(pi).setSmallIcon(ID)
				.setTicker(content).setWhen(System.currentTimeMillis())
				.setAutoCancel(true).setContentTitle(title)
				.setContentText(content).build();
		// A null tag posts under id 0. Otherwise the tag must be a decimal integer string: "42"
		// posts under id 42, and a non-numeric tag makes Integer.valueOf throw
		// NumberFormatException. Posting again with the same id replaces the shown notification.
		if (null == tag) {
			notificationManager.notify(0, nf);
		} else {
			int notificationId = Integer.valueOf(tag);
			notificationManager.notify(notificationId, nf);
		}
	}

	/*
	 * Cancel the Notification: @param tag: cancel separately if given a tag;
	 * set default tag in case tag equals null
	 */
	public void cancelNotification(String tag) {
		// Uses the same tag-to-id mapping as showNotification. Null cancels id 0, which also
		// removes a shown message notification but leaves isMessagePending set.
		if (null == tag) {
			notificationManager.cancel(0);
		} else {
			int notificationId = Integer.valueOf(tag);
			notificationManager.cancel(notificationId);
		}
	}

	public void showMessageNotification(final CharSequence title,
			final CharSequence content, final MsgCounts msg, boolean isSound,
			boolean isVibration) {
		// Only the first message after a clearNotification is posted. Later calls return without
		// updating the notification, even when msg carries newer counts.
		if (!isMessagePending) {
			isMessagePending = true;
			// When the app is not running, the tap opens a home activity whose "nextintent" extra
			// names the message screen, with the counts attached.
			if (!HTApplication.isAppRunning()) {
				Intent in = new Intent();
				in.putExtra("currentIdx", 0);
				in.putExtra("nextintent", "MessageHistoryActivity");
				in.putExtra("msgCounts", msg);
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				String classNameStr = "";
				// Full builds launch HomeActivity; other builds target a home activity given by a
				// class-name string.
				if(AppHelper.isFullVersion()){
					classNameStr = HomeActivity.class.getName();
				}else{
					classNameStr = "com.welvavan.ui.home.ToolHomeActivity";
				}
				in.setComponent(new ComponentName(AppFramework.getInstance()
						.getAppContext(), classNameStr));
				postNotification(title, content, in, 0, isSound, isVibration);
			} else {
				Intent in = new Intent();
				in.putExtra("msgCounts", msg);
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				in.setClass(AppFramework.getInstance().getAppContext(),
						MessageHistoryActivity.class);
				// The event is logged when the notification is posted, not when it is tapped.
				Analytics.getInstance().logEvent(
						"enter_message_center_by_notification_and_red_tip");
				postNotification(title, content, in, 0, isSound, isVibration);
			}
		}
	}

	public void showResourceNotification(final CharSequence title,
			final CharSequence content, final long id, int model) {
		// The long id goes through its decimal string to an int that serves as notification id and
		// request code. For example, 123 becomes 123, while 3000000000 is above Integer.MAX_VALUE
		// and makes Integer.valueOf throw NumberFormatException.
		String keyId = String.valueOf(id);
		if (!HTApplication.isAppRunning()) {
			Intent in = new Intent();
			in.putExtra("currentIdx", 0);
			in.putExtra("nextintent", "ResourceCuzAcitivity");
			in.putExtra("id", id);
			in.putExtra("model", model);
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String classNameStr = "";
			if(AppHelper.isFullVersion()){
				classNameStr = HomeActivity.class.getName();
			}else{
				classNameStr = "com.welvavan.ui.home.ToolHomeActivity";
			}
			in.setComponent(new ComponentName(AppFramework.getInstance()
					.getAppContext(), classNameStr));
			// Content pushes always ask for sound and vibration, whereas message notifications
			// pass the caller's choices.
			postNotification(title, content, in, Integer.valueOf(keyId), true,
					true);
		} else {
			Intent in = new Intent();
			// This branch uses the detail screen's own extra keys instead of the generic "id" and
			// "model" keys that the home activity reads.
			in.putExtra("GAME_ID", id);
			in.putExtra("TONGJI_PAGE", "game_recommend_push");
			in.putExtra("FROM_NOTIFICATION", true);
			in.putExtra("PUSH_MODEL", model);
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			in.setClass(AppFramework.getInstance().getAppContext(),
					ResourceCuzAcitivity.class);
			postNotification(title, content, in, Integer.valueOf(keyId), true,
					true);
		}
	}

	public void showTopicNotification(final CharSequence title,
			final CharSequence content, final long id, int model) {
		// Same id conversion as showResourceNotification. Resource, topic and news notifications
		// share one id space, so equal ids from different kinds replace each other.
		String keyId = String.valueOf(id);
		if (!HTApplication.isAppRunning()) {
			Intent in = new Intent();
			in.putExtra("currentIdx", 0);
			in.putExtra("nextintent", "TopicDetailActivity");
			in.putExtra("id", id);
			in.putExtra("model", model);
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String classNameStr = "";
			if(AppHelper.isFullVersion()){
				classNameStr = HomeActivity.class.getName();
			}else{
				classNameStr = "com.welvavan.ui.home.ToolHomeActivity";
			}
			in.setComponent(new ComponentName(AppFramework.getInstance()
					.getAppContext(), classNameStr));
			postNotification(title, content, in, Integer.valueOf(keyId), true,
					true);
		} else {
			Intent in = new Intent();
			in.putExtra("postID", id);
			in.putExtra("FROM_NOTIFICATION", true);
			in.putExtra("PUSH_MODEL", model);
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			in.setClass(AppFramework.getInstance().getAppContext(),
					TopicDetailActivity.class);
			postNotification(title, content, in, Integer.valueOf(keyId), true,
					true);
		}
	}

	public void showNewsNotification(final CharSequence title,
			final CharSequence content, final long id, int model) {
		String keyId = String.valueOf(id);
		if (!HTApplication.isAppRunning()) {
			Intent in = new Intent();
			in.putExtra("currentIdx", 0);
			in.putExtra("nextintent", "NewsDetailActivity");
			in.putExtra("id", id);
			in.putExtra("model", model);
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String classNameStr = "";
			if(AppHelper.isFullVersion()){
				classNameStr = HomeActivity.class.getName();
			}else{
				classNameStr = "com.welvavan.ui.home.ToolHomeActivity";
			}
			in.setComponent(new ComponentName(AppFramework.getInstance()
					.getAppContext(), classNameStr));
			postNotification(title, content, in, Integer.valueOf(keyId), true,
					true);
		} else {
			Intent in = new Intent();
			in.putExtra("NEWS_ID", id);
			in.putExtra("FROM_NOTIFICATION", true);
			in.putExtra("PUSH_MODEL", model);
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			in.setClass(AppFramework.getInstance().getAppContext(),
					NewsDetailActivity.class);
			postNotification(title, content, in, Integer.valueOf(keyId), true,
					true);
		}
	}

	public void showActionNotification(final CharSequence title,
			final CharSequence content, final int id, int model) {
		// The id is already an int, so the string round trip returns it unchanged; it is widened
		// to long for the extras.
		String keyId = String.valueOf(id);
		if (!HTApplication.isAppRunning()) {
			Intent in = new Intent();
			in.putExtra("currentIdx", 0);
			in.putExtra("nextintent", "ActionDetailActivity");
			in.putExtra("id", (long) id);
			in.putExtra("model", model);
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String classNameStr = "";
			if(AppHelper.isFullVersion()){
				classNameStr = HomeActivity.class.getName();
			}else{
				classNameStr = "com.welvavan.ui.home.ToolHomeActivity";
			}
			in.setComponent(new ComponentName(AppFramework.getInstance()
					.getAppContext(), classNameStr));
			postNotification(title, content, in, Integer.valueOf(keyId), true,
					true);
		} else {
			Intent in = new Intent();
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// If QbSdk reports its core is not initialised, the compat detail activity is opened
			// instead, with the same "action_id" extra.
			if (QbSdk.isTbsCoreInited()) {
				in.putExtra("action_id", (long) id);
				in.setClass(AppFramework.getInstance().getAppContext(),
						ActionDetailActivity.class);
			} else {
				in.putExtra("action_id", (long) id);
				in.setClass(AppFramework.getInstance().getAppContext(),
						CompatActionDetailActivity.class);
			}

			postNotification(title, content, in, Integer.valueOf(keyId), true,
					true);
		}
	}

	public void postNotification(CharSequence title, CharSequence content,
			Intent intent, int ID, boolean isSound, boolean isVibration) {
		// Using ID as the request code keeps PendingIntents for different ids apart.
		// FLAG_CANCEL_CURRENT cancels the earlier one for the same ID and matching intent, so the
		// older notification's tap stops working.
		PendingIntent pi = PendingIntent.getActivity(AppFramework.getInstance()
				.getAppContext(), ID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(AppFramework.getInstance().getAppContext());
		Notification notification = builder
				.setContentIntent(pi)
				.setSmallIcon(HTApplication.appIcon)
				.setTicker(content)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentTitle(title)
				.setContentText(content)
				.build();
		// Sound and vibrate are set as fields on the already built Notification. The sound is the
		// raw resource msg, addressed by package name and resource id.
		if (isSound) {
			notification.sound = Uri.parse("android.resource://"
					+ AppFramework.getInstance().getAppContext().getPackageName() + "/"
					+ AppResources.RawRes.msg);
		}
		// Pattern in milliseconds: start at once, vibrate 500, pause 500, vibrate 500.
		long[] vib = { 0, 500, 500, 500 };
		if (isVibration) {
			notification.vibrate = vib;
		}
		// cancelNotificationById and clearNotification must pass this same ID to remove the
		// notification.
		notificationManager.notify(ID, notification);
	}

	public void cancelNotificationById(long id) {
		// Applies the same long-to-int conversion as the show methods, so it removes the
		// notification posted for that id; ids outside int range throw NumberFormatException.
		String keyId = String.valueOf(id);
		notificationManager.cancel(Integer.valueOf(keyId));
	}

	public void clearNotification() {
		// Cancels the message notification and reopens the gate so the next
		// showMessageNotification posts again. An untagged showNotification notification is
		// removed as well.
		notificationManager.cancel(0);
		isMessagePending = false;
	}

}
