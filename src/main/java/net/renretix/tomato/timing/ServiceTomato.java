/*
 * Runs a foreground service that times one running tomato, shown as either a working or a
 * short-rest period, and ends it. onStartCommand takes the tomato and its thing from the start
 * intent, or, when they are absent, reloads them from ThingRepository by the uuid kept in
 * TomatoUuidPrefs; checkTomato then either finishes an expired tomato or starts a Timer. Each
 * second TimingTask computes the time left, passes it through TomatoHandler to refresh the ongoing
 * notification on the main thread, and sends it as a local broadcast read through getLeftTime.
 * When time runs out the task marks the tomato finished and syncs it, calls
 * AcTiming.startCompleted, and alertFinished vibrates and rings before stopTiming releases timer,
 * player and notification and stops RemoteService and this service. Throughout, the service stays
 * bound to RemoteService and rebinds it when the connection drops while a tomato uuid is still
 * stored.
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
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import me.renrofen.libdata.dao.sync.realtime.RealtimeSync;
import me.renrofen.libdata.entity.tomato.EtTomato;
import me.renrofen.libdata.entity.tomato.EtTomatoThing;
import me.renrofen.libdata.error.ApiError;
import me.renrofen.libdata.db.local.ThingRepository;
import me.renrofen.libdata.db.local.listener.query.DbCallback;
import me.renrofen.libutil.LogUtil;
import me.renrofen.libutil.StringUtil;

import net.renretix.tomato.R;
import net.renretix.tomato.storage.prefs.SettingsPrefs;
import net.renretix.tomato.storage.prefs.TomatoUuidPrefs;
import net.renretix.tomato.storage2.TomatoConstants;
import net.renretix.tomato.ui.AcTiming;
import net.renretix.tomato.util.TomatoShareUtils;

/**
 * 番茄进攻服务
 */
public class ServiceTomato extends Service
{
    /**
     * Also passed as the tag argument when finishTomato syncs the tomato.
     */
    private static final String TAG = "ServiceTomato";

    /**
     * 计时粒度：1000ms
     */
    private static final long TIMING_INTERVAL			= 1000;

    /**
     * 通知通道标签
     */
    private static final String CHANNEL_ID		= "Tomato";

    /**
     * Tomato消息ID -- 最好一直使用一个， 这样新的信息覆盖老的
     */
    private static final int NOTIFICATION_ID			= 10;


    /**
     * 广播发送的进行中的番茄信息
     */
    public static final String ACTION_TOMATO_TIMING		= "net.renretix.tomato.action_tomato_timing";

    /**
     * 广播发送的进行中的番茄的剩余时间
     */
    private static final String EXTRA_LEFT_TIME = "net.renretix.tomato.tomato_left_time";

    /**
     * 番茄信息
     */
    private static final String EXTRA_TOMATO = "net.renretix.tomato.tomato";

    /**
     * 定时下的事件
     */
    private static final String EXTRA_TOMATO_THING = "net.renretix.tomato.tomato_thing";

    /**
     * 服务的上下文
     */
    private Context		context;

    /**
     * 当前正在进攻的番茄
     */
    private EtTomato    tomato = null;

    /**
     * 当前的定时事项
     */
    private EtTomatoThing tomatoThing = null;

    /**
     * 当前番茄的时长
     */
    private long		duration = 0;

    /**
     * 计时器
     */
    private Timer		timer = null;

    /**
     * 本地广播管理器
     */
    private LocalBroadcastManager          broadcastManager = null;

    /**
     * 铃声播放器
     */
    private MediaPlayer	mediaPlayer = null;

    /**
     * vibrator
     */
    private Vibrator    vibrator = null;

    /**
     * 当前通知栏布局
     */
    private RemoteViews	remoteViews = null;

    /**
     * 当前通知栏管理工具
     */
    private NotificationManagerCompat          notificationManager = null;

    /**
     * 当前通知构建器
     */
    private NotificationCompat.Builder         builder = null;

    /**
     * 服务消息处理器
     */
    private TomatoHandler handler = null;

    /**
     * IPC
     */
    private DaemonBinder binder;

    /**
     * 守护binder连接管理器
     */
    private DaemonConnection connection;

    /**
     * 服务启动的intent
     */
    private Intent startIntent = null;


    /**
     * 加载番茄事项
     * @param uuid  事项uuid
     */
    private void loadTomatoThing(String uuid)
    {
        // Lookup by example: only the uuid is set on the probe entity passed to findOne.
        EtTomatoThing thing = new EtTomatoThing();
        thing.setUuid(uuid);

        ThingRepository.getInstance(context).findOne(thing, true, new DbCallback<EtTomatoThing>() {
            @Override
            public void onResult(EtTomatoThing data, ApiError error) {
                // A database error or a missing thing leaves nothing to time, so the service
                // stops; a found thing goes on to checkTomato.
                if (error == null) {
                    if (data != null) {
                        // loadRunningTomato has already set tomato and duration before this
                        // lookup, so checkTomato has every input it needs.
                        tomatoThing = data;
                        checkTomato();
                    } else {
                        stopTiming();
                    }
                } else {
                    stopTiming();
                }
            }
        });
    }


    /**
     * 结束当前的番茄 -- 修改本地番茄的状态
     */
    private void finishTomato()
    {
        // Clearing the stored uuid makes a later resume find no running tomato, and keeps
        // onServiceDisconnected from rebinding.
        TomatoUuidPrefs.setTomatoUuid(context, "");

        tomato.setStatus(TomatoConstants.STATUS_FINISHED);
        // The end time is the scheduled end, not the clock at finish: start 1,000,000 ms with
        // duration 1,500,000 ms gives 2,500,000 ms, even when an expired tomato is finished later
        // through checkTomato.
        tomato.setEndTime(tomato.getStartTime() + duration);

        RealtimeSync.getInstance(context).syncEntity(null, true, TAG, tomato);
    }

    /**
     * 启动前台服务-显示进攻的信息
     */
    private void showTimingNotification()
    {
        // Tapping the notification reopens AcTiming in resume mode with the current tomato and
        // thing.
        Intent tomatoChangeIntent = new Intent(this, AcTiming.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(AcTiming.EXTRA_TOMATO, tomato);
        bundle.putSerializable(AcTiming.EXTRA_THING, tomatoThing);
        bundle.putInt(AcTiming.EXTRA_ACTION, AcTiming.MODE_RESUME);
        tomatoChangeIntent.putExtras(bundle);
        // FLAG_UPDATE_CURRENT rewrites the extras of an existing matching PendingIntent with
        // request code 0, so a tap carries this tomato rather than the placeholder from
        // showInitialNotification.
        PendingIntent tomatoChangePI = PendingIntent.getActivity(this, 0, tomatoChangeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Fresh views and builder replace those from showInitialNotification; updateLeftTime edits
        // these same objects every second.
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.tomato_notification);

        builder = new NotificationCompat.Builder(this, CHANNEL_ID);

        remoteViews.setTextViewText(R.id.tv_thing_content, tomatoThing.getContent());
        // Type 1 is shown as working; every other type gets the short-rest text, color and ticker.
        if (tomato.getTomatoType() == 1)
        {
            remoteViews.setTextViewText(R.id.tv_tomato_status, getString(R.string.txt_tomato_status_tip_working));
            int  colorWorking = ContextCompat.getColor(context, R.color.tv_notification_working);
            remoteViews.setTextColor(R.id.tv_tomato_status, colorWorking);
            remoteViews.setTextColor(R.id.tv_time, colorWorking);
            remoteViews.setTextColor(R.id.tv_thing_content, colorWorking);

            builder.setTicker(getString(R.string.noti_begin_working));
        }
        else
        {
            remoteViews.setTextViewText(R.id.tv_tomato_status, getString(R.string.txt_tomato_status_tip_short_rest));
            int  colorResting = ContextCompat.getColor(context, R.color.tv_notification_resting);
            remoteViews.setTextColor(R.id.tv_tomato_status, colorResting);
            remoteViews.setTextColor(R.id.tv_time, colorResting);
            remoteViews.setTextColor(R.id.tv_thing_content, colorResting);

            builder.setTicker(getString(R.string.noti_begin_resting));
        }
        // setOnlyAlertOnce keeps the per-second re-posting in updateLeftTime from alerting again,
        // and setOngoing keeps the user from swiping the notification away.
        builder.setSmallIcon(R.mipmap.ic_notification_large)
                .setContentIntent(tomatoChangePI)
                .setContentTitle(getString(R.string.app_name))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCustomContentView(remoteViews)
                .setCustomBigContentView(remoteViews)
                .setOngoing(true)
                .setAutoCancel(false)
                .setOnlyAlertOnce(true);

        notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
        // Reusing NOTIFICATION_ID replaces the initial notification instead of posting a second
        // one.
        startForeground(NOTIFICATION_ID, builder.build());
    }

    /**
     * 启动番茄服务，恢复进行中的番茄
     * @param context   上下文
     */
    public static void resume(Context context)
    {
        // No extras: onStartCommand finds no tomato in the intent and, unless the running service
        // already holds one, reloads it through loadRunningTomato.
        Intent intent = new Intent(context, ServiceTomato.class);

        // From Android O a background start needs startForegroundService, which obliges the
        // service to call startForeground soon; onCreate does so through showInitialNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }

        // The companion service is started too; onStartCommand then binds to it.
        RemoteService.start(context);
    }


    /**
     * 根据事项开始计时
     * @param context   上下文
     * @param tomato    番茄
     * @param tomatoThing  事项
     */
    public static void start(Context context, EtTomato tomato, EtTomatoThing tomatoThing)
    {
        // Both entities travel as Serializable extras and are read back under the same keys in
        // onStartCommand.
        Intent intent = new Intent(context, ServiceTomato.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_TOMATO, tomato);
        bundle.putSerializable(EXTRA_TOMATO_THING, tomatoThing);
        intent.putExtras(bundle);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }

        RemoteService.start(context);
    }


    /**
     * 开始番茄事项
     */
    private void startTimer()
    {
        // The null check stops a repeated start command from creating a second timer; the
        // notification is rebuilt only when a new timer starts.
        if (timer == null) {
            timer = new Timer();

            // 创建计时任务开始计时
            TimerTask runTask = new TimingTask();
            // Delay 0 gives an immediate first tick, then one every 1000 ms on the Timer's own
            // background thread.
            timer.schedule(runTask, 0, TIMING_INTERVAL);
            showTimingNotification();
        }
    }


    /**
     * 停止番茄任务计时
     */
    private void stopTiming()
    {
        // Each resource is released in its own try, so one failure does not keep the rest from
        // being released.
        if (timer != null) {
            try {
                timer.purge();
                timer.cancel();
                timer = null;
            } catch (Exception exception) {
                //
            }
        }

        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception e) {
                //
            }
        }

        if (vibrator != null) {
            try {
                vibrator.cancel();
            } catch (Exception e) {
                //
            }
        }

        if (notificationManager != null) {
            try {
                notificationManager.cancel(NOTIFICATION_ID);
            } catch (Exception e) {
                //
            }
        }

        // Stops the companion RemoteService first, then this service itself.
        stopService(new Intent(context, RemoteService.class));
        stopSelf();
    }

    /**
     * 停止番茄服务
     * @param context   上下文
     */
    public static void stop(Context context)
    {
        // Static counterpart for code outside the service: stops both services from any Context.
        context.stopService(new Intent(context, ServiceTomato.class));
        context.stopService(new Intent(context, RemoteService.class));
    }


    /**
     * 刷新番茄进攻剩余时间
     * @param leftTime  剩余时间-毫秒
     */
    private void updateLeftTime(long leftTime)
    {
        // The final tick reports a negative value; formatting -400 ms in UTC would wrap to 59:59,
        // so it is clamped to 00:00.
        if (leftTime < 0) {
            leftTime = 0;
        }

        // leftTime is formatted as an instant in UTC, so no zone offset shifts the minutes and
        // mm:ss shows only the minutes within the hour: 3,660,000 ms displays as 01:00.
        SimpleDateFormat df = new SimpleDateFormat("mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        String timeFormat = df.format(leftTime);
        try {
            // Runs on the main thread, delivered by TomatoHandler from the Timer thread.
            remoteViews.setTextViewText(R.id.tv_time, timeFormat);
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        } catch (Exception e) {
            // If the views or builder are missing or posting throws, the whole timing notification
            // is rebuilt.
            showTimingNotification();
        }
    }


    /**
     * Created in onCreate, so messages run on the main thread; the weak reference lets queued
     * messages outlive the service without keeping it alive.
     */
    private static class TomatoHandler extends Handler
    {
        private final WeakReference<ServiceTomato> service;

        public TomatoHandler(ServiceTomato service) {
            this.service = new WeakReference<>(service);
        }


        @Override
        public void handleMessage(Message msg)
        {
            ServiceTomato service = this.service.get();
            if (service != null) {
                // obj is always the boxed long placed there by TimingTask.
                service.updateLeftTime((Long) msg.obj);
            }
        }
    }

    /**
     * 进攻计时任务
     */
    class TimingTask extends TimerTask
    {

        @Override
        public void run()
        {
            // 当前的时间
            long currentTime = System.currentTimeMillis();

            // 应该结束的时间
            long finishTime = duration + tomato.getStartTime() + TIMING_INTERVAL;

            // finishTime has one extra interval added: with start 0 and duration 1,500,000, at
            // clock 1,501,500 the value is -500, so a tomato ends on the first tick after its
            // scheduled end plus one second.
            long leftTime = finishTime - currentTime;
            // At the very start the extra interval makes leftTime duration + 1000; the cap shows
            // the full length instead, for example 1,501,000 becomes 1,500,000.
            if (leftTime > duration) {
                leftTime = duration;
            }

            // A new message per tick hands the value to the main thread; the negative final value
            // is sent too and clamped in updateLeftTime.
            Message hMessage = new Message();
            hMessage.obj = leftTime;
            handler.sendMessage(hMessage);

            // 广播当前进行的番茄剩余时间
            Intent broadcastIntent = new Intent(ACTION_TOMATO_TIMING);
            Bundle bundle = new Bundle();
            bundle.putLong(EXTRA_LEFT_TIME, leftTime);
            broadcastIntent.putExtras(bundle);
            broadcastManager.sendBroadcast(broadcastIntent);

            // Cancelling the timer from inside its own task stops later runs. Nulling it lets
            // stopTiming and startTimer see that no timer is running. onDestroy's stopTiming may
            // null it on the main thread meanwhile, so it is read once; a stopped service ends
            // nothing.
            final Timer ending = timer;
            // Only the first tick with a negative value ends the tomato, because it nulls the
            // timer; finishTomato clears the stored uuid before the alert, and alertFinished ends
            // in stopTiming either at once or when the ring ends.
            if (leftTime < 0 && ending != null) {
                ending.purge();
                ending.cancel();

                timer = null;

                // 结束番茄
                finishTomato();

                // 切换到休息状态
                AcTiming.startCompleted(context, tomatoThing, tomato);

                // 振动、铃声提醒
                alertFinished();
            }
        }
    }


    /**
     * 番茄结束提醒：振动、铃声
     */
    private void alertFinished()
    {
        // As used below, index 1 enables vibration and index 0 enables the ringtone.
        boolean[] alertStates = SettingsPrefs.getAlertStates(context);
        Uri uri = null;

        // 振动设备
        if (alertStates[1]) {
            Vibrator vibrator = null;
            try {
                vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
                // Android reads this as a 500 ms wait, 300 ms on, 500 ms off, 300 ms on; -1 plays
                // the pattern once without repeating.
                long[] pattern = new long[] {500, 300, 500, 300};
                vibrator.vibrate(pattern, -1);
            } catch (Exception e) {
                // nothing
            }
        }

        // 播放铃声
        if (alertStates[0]) {
            // An empty setting selects the system default notification sound.
            String ringTone = SettingsPrefs.getRingTone(context);
            try {
                // 标准铃声
                if (ringTone.isEmpty()) {
                    uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
                } else {
                    uri = Uri.parse(ringTone);
                }
                // No default notification sound is set: there is nothing to ring.
                if (uri == null) {
                    // With no sound to play the service ends at once.
                    stopTiming();
                    return;
                }

                AudioManager audioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
                int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                // Releases a player left from an earlier alert before a new one is created.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }

                mediaPlayer= new MediaPlayer();
                audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, streamVolume, 0);
                mediaPlayer.setDataSource(context, uri);
                // Plays on the notification stream, so the ring follows the notification volume.
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                mediaPlayer.setLooping(false);
                // prepare loads the source synchronously on this Timer thread; start then plays it
                // once, since looping is off.
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                stopTiming();
            }

            // The service lives until the ring finishes; then the player is released and
            // everything is torn down.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    try {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    } catch (Exception e) {
                        // nothing
                    }

                    // 播放结束 结束服务
                    stopTiming();
                }
            });

            // 开启铃声异常 -- 直接结束服务
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra)
                {
                    try {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    } catch (Exception e) {
                        // nothing
                    }

                    // 结束服务
                    stopTiming();
                    // Returning false tells MediaPlayer the error was not handled, so it then also
                    // invokes the completion listener.
                    return false;
                }
            });
        } else {
            // 结束服务
            stopTiming();
        }
    }


    /**
     * 检测当前番茄是否过时
     */
    private void checkTomato()
    {
        // A tomato reported as expired is finished with its scheduled end time and the service
        // stops without any alert; otherwise timing starts, or continues if a timer already runs.
        if (TomatoShareUtils.isTomatoExpired(context, tomato)) {
            // 停止服务：定时器关闭、MediaPlayer停止、通知栏移除、服务停止
            finishTomato();
            stopTiming();
        } else {
            startTimer();
        }
    }

    /**
     * 8.0及以上创建通知渠道
     */
    private void createNotificationChannel()
    {
        // Channels exist only from Android O; called from both onCreate and every onStartCommand,
        // and creating a channel whose id already exists does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = "番茄进攻";
            String description = "番茄进攻的通知";
            // On O and later the channel importance governs the alert; the builder's PRIORITY_HIGH
            // applies only on older releases.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);

        }
    }

    /**
     * 获取当前进攻的番茄剩余时间
     * @param intent    广播意图
     * @return 番茄进攻剩余时间
     */
    public static long getLeftTime(Intent intent)
    {
        // Returns 0 for a null intent, another action or a missing extra; the last tick's
        // broadcast carries a negative value, which is passed through unchanged.
        if (intent != null) {
            String action = intent.getAction();
            if (!StringUtil.isEmpty(action) && action.equals(ACTION_TOMATO_TIMING)) {
                Bundle bundle = intent.getExtras();
                if (bundle != null && bundle.containsKey(EXTRA_LEFT_TIME)) {
                    return bundle.getLong(EXTRA_LEFT_TIME);
                }
            }
        }

        return 0;
    }


    /**
     * 显示初始的前台通知
     */
    private void showInitialNotification()
    {
        // The channel must exist before anything is posted on it on O and later.
        createNotificationChannel();

        Intent tomatoChangeIntent = new Intent(this, AcTiming.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(AcTiming.EXTRA_TOMATO, tomato);
        bundle.putSerializable(AcTiming.EXTRA_THING, tomatoThing);
        bundle.putInt(AcTiming.EXTRA_ACTION, AcTiming.MODE_RESUME);
        tomatoChangeIntent.putExtras(bundle);
        // Called from onCreate before any start command has set the fields, so the extras hold
        // nulls; FLAG_CANCEL_CURRENT discards an earlier PendingIntent with this request code so
        // stale extras are not kept.
        PendingIntent tomatoChangePI = PendingIntent.getActivity(this, 0, tomatoChangeIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.tomato_notification);

        builder = new NotificationCompat.Builder(this, CHANNEL_ID);

        // Placeholders until showTimingNotification replaces the views once a tomato is known.
        remoteViews.setTextViewText(R.id.tv_thing_content, "--");
        remoteViews.setTextViewText(R.id.tv_tomato_status, "++");
        remoteViews.setTextViewText(R.id.tv_time, "00:00");
        remoteViews.setInt(R.id.notification_root, "setBackgroundColor", getResources().getColor(R.color.bg_working));

        builder.setTicker("番茄进攻");
        builder.setSmallIcon(R.mipmap.ic_notification_large)
                .setContentIntent(tomatoChangePI)
                .setContentTitle(getString(R.string.app_name))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCustomContentView(remoteViews)
                .setCustomBigContentView(remoteViews)
                .setOngoing(true)
                .setAutoCancel(false)
                .setOnlyAlertOnce(true);

        notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
        // Going foreground right away meets the startForegroundService deadline even though
        // loading the tomato may be asynchronous.
        startForeground(NOTIFICATION_ID, builder.build());
    }

    /**
     * binder接口，返回服务的name
     */
    class DaemonBinder extends DaemonAidlInterface.Stub
    {

        @Override
        public String getServiceName() throws RemoteException
        {
            // Reports this service's simple class name, ServiceTomato, to binder clients.
            return ServiceTomato.class.getSimpleName();
        }
    }

    /**
     * remote的连接器
     */
    class DaemonConnection implements ServiceConnection
    {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // 连接成功
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // onServiceDisconnected fires when the RemoteService process goes away; it is
            // restarted and rebound only while a tomato uuid is still stored, so after
            // finishTomato it stays down.
            String tomatoUuid = TomatoUuidPrefs.getTomatoUuid(context);
            if (!StringUtil.isEmpty(tomatoUuid)) {
                RemoteService.start(ServiceTomato.this);
                bindService(new Intent(ServiceTomato.this, RemoteService.class), connection, BIND_IMPORTANT);
            }
        }
    }


    /**
     * 返回IPC binder
     * @param intent    启动服务的intent
     * @return IPC binder
     */
    @Override
    public @Nullable
	IBinder onBind(Intent intent)
    {
        // Clients binding to this service get the DaemonBinder created in onCreate.
        return binder;
    }


    /**
     * 启动通知栏显示
     */
    @Override
    public void onCreate()
    {
        super.onCreate();

        LogUtil.log("ServiceTomato onCreated");

        // IPC
        binder = new DaemonBinder();
        connection = new DaemonConnection();

        context = this;
        // Built here on the main thread, which makes it the thread for notification updates.
        handler = new TomatoHandler(this);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        showInitialNotification();
    }

    @Override
    public void onDestroy()
    {
        LogUtil.log("ServiceTomato onDestroy");
        // Releases the binding to RemoteService made in onStartCommand.
        unbindService(connection);

        super.onDestroy();
        stopForeground(true);
        // Cancels the timer, stops sound and vibration, and removes the notification.
        stopTiming();
    }

    /**
     * 启动服务 -- 记录当前的番茄事项
     * @param intent    启动服务启动的意图
     * @param flags     标记
     * @param startId   启动标记
     * @return 服务防护类型
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        LogUtil.log("ServiceTomato onStartCommand");
        // IPC
        Intent binderIntent = new Intent(this, RemoteService.class);
        // BIND_IMPORTANT asks the system to treat the bound RemoteService as important to this
        // service when ranking processes.
        bindService(binderIntent, connection, BIND_IMPORTANT);

        createNotificationChannel();

        if (intent != null) {
            startIntent = intent;
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // An absent key keeps the previous value, so a resume command sent to a running
                // service keeps its current tomato.
                if (bundle.containsKey(EXTRA_TOMATO)) {
                    tomato = (EtTomato) bundle.getSerializable(EXTRA_TOMATO);
                }

                if (bundle.containsKey(EXTRA_TOMATO_THING)) {
                    tomatoThing = (EtTomatoThing) bundle.getSerializable(EXTRA_TOMATO_THING);
                }
            }
        }

        if (tomato != null && tomatoThing != null) {
            // 获取番茄的长度
            duration = SettingsPrefs.getDurationMillis(context, tomato.getTomatoType());
            checkTomato();
        } else {
            loadRunningTomato();
        }

        // If the process is killed, the system restarts the service and redelivers the last
        // intent; a start intent brings its extras back, while a resume intent falls back to the
        // stored uuid.
        return START_REDELIVER_INTENT;
    }

    /**
     * 获取依然进攻中的的番茄信息
     */
    private void loadRunningTomato()
    {
        // An empty uuid means no tomato is in progress, so the service stops.
        String tomatoUuid = TomatoUuidPrefs.getTomatoUuid(context);
        if (!StringUtil.isEmpty(tomatoUuid)) {
            EtTomato etTomato = new EtTomato();
            etTomato.setUuid(tomatoUuid);

            ThingRepository.getInstance(context).findOne(etTomato, true, new DbCallback<EtTomato>() {
                @Override
                public void onResult(EtTomato data, ApiError error) {
                    if (error == null) {
                        if (data != null) {
                            tomato = data;
                            // 番茄的时间长度
                            duration = SettingsPrefs.getDurationMillis(context, tomato.getTomatoType());

                            // Chained lookups: tomato first, then its thing, then checkTomato
                            // inside loadTomatoThing's callback.
                            loadTomatoThing(data.getThingUuid());
                        } else {
                            stopTiming();
                        }
                    } else {
                        stopTiming();
                    }
                }
            });
        } else {
            stopTiming();
        }
    }
}
