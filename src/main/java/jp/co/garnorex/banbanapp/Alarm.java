/*
 * Schedules one-shot wake-up alarms through AlarmManager that send a broadcast to
 * AlarmBroadcastReceiver, tagged with alarm type 1 or 2 in EXTRA_ALARM_TYPE. Type 1 fires 30
 * minutes after setAlarm1 and type 2 at the next 18:00. Each type has its own request code, so
 * setting one does not replace the other.
 */
package jp.co.garnorex.banbanapp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class Alarm {

    public static String EXTRA_ALARM_TYPE = "extra_alarm_type";
    public static int ALARM_ID_1 = 1;
    public static int ALARM_ID_2 = 2;

    public static void setAlarm1(Context context) {

        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        intent.putExtra(EXTRA_ALARM_TYPE, 1);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with request code ALARM_ID_1, so
        // repeated calls keep one pending alarm instead of stacking them.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, ALARM_ID_1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar cal00 = Calendar.getInstance();
        cal00.add(Calendar.MINUTE, 30);
        alarm.set(AlarmManager.RTC_WAKEUP, cal00.getTimeInMillis(), alarmIntent);
    }

    public static void calcelAlarm1(Context context) {
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        intent.putExtra(EXTRA_ALARM_TYPE, 1);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, ALARM_ID_1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // AlarmManager matches on the intent's component and request code, not its extras, so this
        // removes the alarm that setAlarm1 set.
        alarm.cancel(alarmIntent);
    }

    // 次の18時に鳴らす
    public static void setAlarm2(Context context) {
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        intent.putExtra(EXTRA_ALARM_TYPE, 2);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, ALARM_ID_2, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar cal00 = Calendar.getInstance();
        // An hour of 17 or earlier keeps today. At 17:59 the alarm is today at 18:00:00, while at
        // 18:00 or later it moves to tomorrow at 18:00:00.
        if (cal00.get(Calendar.HOUR_OF_DAY) > 17) {
            cal00.add(Calendar.DATE, 1);
        }
        cal00.set(Calendar.HOUR_OF_DAY, 18);
        cal00.set(Calendar.MINUTE, 0);
        cal00.set(Calendar.SECOND, 0);
        alarm.set(AlarmManager.RTC_WAKEUP, cal00.getTimeInMillis(), alarmIntent);
    }
}
