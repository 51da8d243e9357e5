/*
 * Routes JPush's broadcasts by their action. A custom message is forwarded as a local broadcast,
 * but only while the app is in front. A received notification raises the app's unread badge count
 * by one. An opened notification starts the main web activity with the push's extras. Any other
 * action is ignored.
 */
package com.brirolor.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.brirolor.qy.DrsIntelligentElectricityApp;
import com.brirolor.qy.MainActivity;
import com.brirolor.qy.MainDrsUIActivity;

/** Takes JPush's broadcasts to the app. */
public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            // messages go to the page only while the app is in front
            if (MainActivity.isForeground) {
                // Listeners register for this action; message and extras carry JPush's own
                // strings, which are null when absent.
                Intent message = new Intent("com.brirolor.qy.MESSAGE_RECEIVED_ACTION");
                message.putExtra("message", intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
                message.putExtra("extras", intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
                LocalBroadcastHelper.getInstance(context).sendBroadcast(message);
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
            // The application sets its instance in onCreate, which runs before any receiver in the
            // process.
            DrsIntelligentElectricityApp.getInstance().addBadgeCount(1);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            Intent open = new Intent(context, MainDrsUIActivity.class);
            // Copying every push extra lets the activity read the notification's payload, such as
            // the JPush extra JSON the tests pass.
            open.putExtras(intent);
            // NEW_TASK is needed because a receiver's context is not an activity; CLEAR_TOP closes
            // activities above a running instance of the target.
            open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(open);
        }
    }
}
