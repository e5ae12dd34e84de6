/*
 * Schedules a reminder through Alarm, fires it with the shadow AlarmManager and reads the
 * notifications that result. fireNextAlarm expects an alarm to be scheduled. It idles the main
 * looper after firing so work posted by the receiver runs before notifications are read.
 */
package jp.co.garnorex.banbanapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private List<Notification> fireNextAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        // Returns every notification still posted, not just the newest, which is why the second
        // test cancels all before firing again.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    @Test
    public void alarmOneShowsReminderThatOpensTheSplash() {
        Alarm.setAlarm1(context);
        List<Notification> shown = fireNextAlarm();
        assertEquals(1, shown.size());
        assertEquals(context.getString(R.string.notification_1), shadowOf(shown.get(0)).getContentText());
        // The content intent targets SplashActivity under the application id jp.naisen.banban,
        // which differs from the Java package name.
        assertEquals(new ComponentName("jp.naisen.banban", "jp.co.garnorex.banbanapp.SplashActivity"),
                shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent());
    }

    @Test
    public void alarmTwoRemindsOnlyWhileProIsUncleared() {
        Alarm.setAlarm2(context);
        List<Notification> shown = fireNextAlarm();
        assertEquals(1, shown.size());
        assertEquals(context.getString(R.string.notification_2), shadowOf(shown.get(0)).getContentText());

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Once story_9_pro is cleared, the second alarm type still fires but posts no
        // notification.
        new UserData(context).stageClear("story_9_pro");
        Alarm.setAlarm2(context);
        assertEquals(0, fireNextAlarm().size());
    }
}
