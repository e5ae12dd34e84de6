/*
 * Turns a fired alarm from Alarm into a NotificationUtil notification.
 */
package jp.co.garnorex.banbanapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * アラームの種別に応じて通知バーに通知を表示する
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing type counts as 1. Any value other than 1 takes the second branch, which
        // notifies only while the pro clear count is still 0.
        int type = intent.getIntExtra(Alarm.EXTRA_ALARM_TYPE, 1);

        if (type == 1) {
            NotificationUtil.setNotification1(context);
        } else {
            UserData data = new UserData(context);
            if (data.getProClearCount() == 0) {
                NotificationUtil.setNotification2(context);
            }
        }
    }
}
