/*
 * Foreground service that keeps ServiceTomato bound and brings it back when the binding drops.
 * onCreate posts an ongoing notification and enters the foreground, then builds the connection and
 * the binder. Every onStartCommand binds ServiceTomato with BIND_IMPORTANT through that one
 * connection. When the connection is lost, a stored tomato uuid decides between restarting and
 * rebinding ServiceTomato or stopping this service. Clients that bind here get a binder that only
 * reports this class's simple name.
 */
package net.renretix.tomato.timing;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

import me.renrofen.libutil.StringUtil;
import me.renrofen.libutil.LogUtil;

import net.renretix.tomato.R;
import net.renretix.tomato.storage.prefs.TomatoUuidPrefs;
import net.renretix.tomato.ui.AcTiming;

public class RemoteService extends Service {
    private static final String TAG = "RemoteService";

    private static final int NOTIFICATION_ID = 10;
    private static final String CHANNEL_ID = "Tomato";
    private NotificationManagerCompat notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private RemoteViews remoteViews;

    private LocalBinder binder;
    private ServiceConnectionImpl serviceConnection;
    /**
     * Set to this service in onCreate before showNotification, which reads it for the package
     * name.
     */
    private Context context;

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "番茄进攻", importance);
            channel.setDescription("番茄进攻的通知");
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void showNotification() {
        createNotificationChannel();

        //  Android 8.0 利用Notification实现后台服务

        Intent notificationIntent = new Intent(this, AcTiming.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // context is assigned in onCreate, which calls this right after.
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.tomato_notification);

        notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        // Initial placeholder texts and the working-state background color.
        remoteViews.setTextViewText(R.id.tv_thing_content, "--");
        remoteViews.setTextViewText(R.id.tv_tomato_status, "++");
        remoteViews.setTextViewText(R.id.tv_time, "00:00");
        remoteViews.setInt(R.id.notification_root, "setBackgroundColor", getResources().getColor(R.color.bg_working));

        notificationBuilder.setTicker("番茄进攻");
        // The notification is ongoing and not auto-cancelled, so the user cannot swipe it away.
        // Only-alert-once keeps later posts under the same id from alerting again.
        notificationBuilder.setSmallIcon(R.mipmap.ic_notification_large)
                .setContentTitle(getString(R.string.app_name))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCustomContentView(remoteViews)
                .setCustomBigContentView(remoteViews)
                .setOngoing(true)
                .setAutoCancel(false).setOnlyAlertOnce(true);

        notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        // Uses the same id as the posted notification, so entering the foreground reuses it. On
        // API 26+ this must follow the startForegroundService call in start() within the system's
        // time limit, or the system treats it as an error.
        startForeground(NOTIFICATION_ID, notificationBuilder.build());
    }

    /**
     * From API 26 the service has to be started as a foreground service; showNotification then
     * calls startForeground.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, RemoteService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
         return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LogUtil.log("RemoteService onCreate");
        context = this;
        showNotification();
        // Both are created after showNotification but before any onStartCommand or onBind call,
        // which use them.
        serviceConnection = new ServiceConnectionImpl();
        binder = new LocalBinder();
    }

    @Override
    public void onDestroy() {
        // Releases the binding made in onStartCommand before the service goes away.
        unbindService(serviceConnection);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent tomatoTimingIntent = new Intent(this, ServiceTomato.class);
        // Each start command binds again with the same connection object. START_STICKY asks the
        // system to recreate the service after it is killed.
        bindService(tomatoTimingIntent, serviceConnection, Context.BIND_IMPORTANT);
        return START_STICKY;
    }

    class LocalBinder extends DaemonAidlInterface.Stub {
        @Override
        public String getServiceName() throws RemoteException {
            // Returns "RemoteService", the simple class name.
            return RemoteService.class.getSimpleName();
        }
    }

    class ServiceConnectionImpl implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DaemonAidlInterface.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // restart and rebind the timing service unless no tomato is active
            String tomatoUuid = TomatoUuidPrefs.getTomatoUuid(context);
            if (!StringUtil.isEmpty(tomatoUuid)) {
                Intent tomatoIntent = new Intent(RemoteService.this, ServiceTomato.class);
                // From API 26 the restart must be a foreground start. The rebind uses the same
                // connection, so a later drop comes back here again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(tomatoIntent);
                } else {
                    startService(tomatoIntent);
                }
                bindService(new Intent(RemoteService.this, ServiceTomato.class), serviceConnection, Context.BIND_IMPORTANT);
            } else {
                // Stopping here leads to onDestroy, which unbinds the connection.
                stopSelf();
            }
        }
    }
}
