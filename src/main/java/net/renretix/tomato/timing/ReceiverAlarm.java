/*
 * Starts ServiceTiming on every broadcast received, with an explicit intent that carries no
 * action, so that service's "alarm" branch is not taken.
 */
package net.renretix.tomato.timing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 后台闹钟广播接收器,收到后启动计时服务.
 */
public class ReceiverAlarm extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Intent i = new Intent(context, ServiceTiming.class);

        context.startService(i);
    }
}
