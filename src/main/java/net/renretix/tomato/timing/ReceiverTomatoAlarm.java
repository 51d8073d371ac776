/*
 * Reacts to the alarm broadcast by starting ServiceTomato through startWakefulService, which holds
 * a wake lock until the service completes the wakeful intent.
 */
package net.renretix.tomato.timing;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import me.renrofen.libutil.LogUtil;

public class ReceiverTomatoAlarm extends WakefulBroadcastReceiver {
    // only when alarm meets
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.log("-------alarm tiggerd");
        WakefulBroadcastReceiver.startWakefulService(context, new Intent(context, ServiceTomato.class));
    }
}
