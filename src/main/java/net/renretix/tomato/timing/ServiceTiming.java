/*
 * Counts a tomato down in a started service, using the start time, duration, type and thing stored
 * in TimingPrefs. onStartCommand may first open AcTiming. Then, if no timer runs, it either
 * finishes at once when time is already up or starts a Timer whose TickTask computes the remaining
 * milliseconds every second and hands them on as an ACTION_TIMING intent. timingReceiver turns
 * such intents into the notification's mm:ss text. When the remaining time drops below zero,
 * finishTomato stores an ended record and opens AcTiming, and startRingAndVibrate alerts per
 * settings and stops the service. onDestroy cancels the timer, vibrator and notification and
 * releases the player.
 */
package net.renretix.tomato.timing;

import android.app.ActivityOptions;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.annotation.aa;
import android.support.v4.app.ax;
import android.support.v4.c.r;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import net.renretix.tomato.R;
import net.renretix.tomato.data.db.TomatoDao;
import net.renretix.tomato.data.db.TomatoTable;
import net.renretix.tomato.data.prefs.SettingsPrefs;
import net.renretix.tomato.data.prefs.TimingPrefs;
import net.renretix.tomato.ui.AcTiming;

/**
 * 后台计时service,计时结束后跳转到AcTiming页面.
 */
public class ServiceTiming extends Service {
    /**
     * Period between TickTask runs in milliseconds; the first run comes at once because the
     * schedule delay is 0.
     */
    public static final long TICK_INTERVAL_MS = 1000L;

    private r localBroadcastManager;
    public static final String ACTION_TIMING = "tomatotiming";
    public static final String EXTRA_LEFT_TIME = "tomatolefttime";

    private Timer timer = null;//计时器
    private Context context;

    private long leftTime = 0;
    private long tomatoDuration = 0;
    /**
     * Epoch milliseconds; zero means the TimingPrefs data has not yet been loaded into this
     * instance, which finishTomato checks.
     */
    private long thingStartTime = 0;//事件开始时间
    private int tomatoType;
    private String thingUid;
    private String thingContent;

    private RemoteViews notificationView;
    private ax.d notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * The same id goes to notify, startForeground and cancel, so each update replaces the one
     * notification.
     */
    public static final int NOTIFICATION_ID = 10;

    private MediaPlayer mediaPlayer = null;
    private Vibrator vibrator = null;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

        localBroadcastManager = r.a(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ServiceTiming.ACTION_TIMING);
        localBroadcastManager.a(timingReceiver, intentFilter);
    }

    @Override
    public
    @aa
    IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d("ICY", "service destroyed--------------");

        if (timer != null) {
            try {
                timer.purge();
                timer.cancel();
                timer = null;
            } catch (Exception e) {
            }
        }

        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception e) {
            }
        }

        if (vibrator != null) {
            try {
                vibrator.cancel();
            } catch (Exception e) {
            }
        }

        // notificationManager stays null when showNotification never ran, as when time was already
        // up at start; the catch absorbs the resulting NullPointerException.
        try {
            notificationManager.cancel(NOTIFICATION_ID);
        } catch (Exception e) {
        }

        localBroadcastManager.a(timingReceiver);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //首先跳转到番茄进行中的页面
        try {
            // When the system restarts this START_STICKY service it delivers a null intent, so
            // getAction throws and the empty catch skips straight to the timer setup.
            final String action = intent.getAction();
            if (action != null && action.equals("alarm")) {

                // TimingPrefs data must hold all five keys as these exact boxed types; a missing
                // one unboxes null and throws.
                Map<String, Object> data = TimingPrefs.getTimingData(context);
                int mTomatoType = (int) data.get("tomatotype");
                String mThingUid = (String) data.get("thinguid");
                String mThingContent = (String) data.get("thingcontent");
                long mThingStartTime = (long) data.get("thingstarttime");
                long mTomatoDuration = (long) data.get("tomatoduration");

                // Example: start 1,000,000, duration 1,500,000 and now 1,600,000 give 900,000 ms
                // left, so the page opens; at now 2,600,000 the result would be -100,000 and
                // nothing opens here.
                long mLeftTime = mThingStartTime + mTomatoDuration - System.currentTimeMillis();

                if (mLeftTime > 0) {
                    // 复用收到的intent跳转
                    intent.setClass(context, AcTiming.class);
                    // NEW_TASK is required to start an activity from a service context, and
                    // CLEAR_TASK first removes the activities already in that task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    // A service has no transition of its own to override, so it is passed as an
                    // option of the start.
                    context.startActivity(intent, ActivityOptions.makeCustomAnimation(context,
                            R.anim.stay, R.anim.stay).toBundle());
                }
            }
        } catch (Exception e) {
        }

        //获取所需数据初始化service
        if (timer == null) {
            // A null timer means nothing is ticking; repeated start commands during a countdown
            // leave the running timer alone and at most reopen the page above.
            Map<String, Object> data = TimingPrefs.getTimingData(context);

            thingStartTime = (long) data.get("thingstarttime");
            tomatoType = (int) data.get("tomatotype");
            thingUid = (String) data.get("thinguid");
            thingContent = (String) data.get("thingcontent");
            tomatoDuration = (long) data.get("tomatoduration");

            // This is the same remaining-time test as above. Zero or less means the tomato ended
            // while nothing was ticking, so it is recorded and rung at once, as the last tick
            // does, and no timing notification is shown.
            if (tomatoDuration - System.currentTimeMillis() + thingStartTime <= 0) {
                //记录番茄数据
                finishTomato();
                // startRingAndVibrate decides when the service stops: at once without ring,
                // otherwise after the sound ends or fails.
                startRingAndVibrate();
            } else {
                timer = new Timer();
                // The Timer runs TickTask on its own thread, immediately and then every
                // TICK_INTERVAL_MS.
                timer.schedule(new TickTask(), 0, TICK_INTERVAL_MS);

                //启动通知
                showNotification();
            }
        }

        // After a kill the system may recreate the service; the new instance has a null timer, so
        // the countdown is rebuilt from TimingPrefs.
        return START_STICKY;
    }

    private void finishTomato() {
        // A non-positive start time means the data was not loaded into this instance; thingUid and
        // thingContent are not reloaded here.
        if (thingStartTime <= 0) {
            Map<String, Object> data = TimingPrefs.getTimingData(context);
            tomatoType = (int) data.get("tomatotype");
            thingStartTime = (long) data.get("thingstarttime");
            tomatoDuration = (long) data.get("tomatoduration");
        }

        //1、先记录番茄数据
        ContentValues newTomatoRecord = new ContentValues();
        newTomatoRecord.put("thing_uid", thingUid);
        newTomatoRecord.put("begin_time", thingStartTime);
        // end_time is the planned end, not when the end was noticed: start 1,000,000 with duration
        // 1,500,000 stores 2,500,000 even if the tick fires at 2,500,800.
        newTomatoRecord.put("end_time", thingStartTime + tomatoDuration);
        newTomatoRecord.put("tomato_type", tomatoType);
        newTomatoRecord.put("tomato_status", TomatoTable.STATUS_ENDED);

        TomatoDao tomatoRecorder = new TomatoDao(context, null);
        // If even the reloaded start time is not positive, no record is stored, but AcTiming still
        // opens below.
        if (thingStartTime > 0) {
            tomatoRecorder.insertTomato(newTomatoRecord, true);
        }

        //2.跳转到AcTiming页面
        Intent i = new Intent(this, AcTiming.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        Bundle b = new Bundle();
        // The extras give AcTiming action code 2 plus the tomato's type, thing content and thing
        // uid under these package-prefixed keys.
        b.putInt("net.renretix.tomato.action", 2);
        b.putInt("net.renretix.tomato.tomato_type", tomatoType);
        b.putString("net.renretix.tomato.thing_content", thingContent);
        b.putString("net.renretix.tomato.thing_uid", thingUid);
        i.putExtras(b);

        startActivity(i);
    }

    //TimerTask中的任务不宜对UI进行操作
    class TickTask extends TimerTask {
        @Override
        public void run() {

            // Remaining time is duration minus elapsed time: a duration of 1,500,000 with
            // 1,500,400 ms elapsed gives -400, which ends the tomato below.
            leftTime = tomatoDuration - (System.currentTimeMillis() - thingStartTime);

            Intent intent = new Intent(ACTION_TIMING);
            Bundle bundle = new Bundle();
            bundle.putLong(EXTRA_LEFT_TIME, leftTime);
            intent.putExtras(bundle);

            localBroadcastManager.a(intent);

            // The test is strictly below zero, so the tomato ends on the first tick after the
            // duration, up to TICK_INTERVAL_MS late. onDestroy may null the timer on the main
            // thread meanwhile, so it is read once; a destroyed service ends nothing.
            final Timer ending = timer;
            if (leftTime < 0 && ending != null) {
                ending.purge();
                ending.cancel();
                timer = null;

                //记录番茄结束数据
                finishTomato();

                //开启响铃或震动
                startRingAndVibrate();
            }
        }
    }

    private void startRingAndVibrate() {
        // Index 0 switches the ring on and index 1 the vibration, so the array must have at least
        // two entries.
        boolean[] ringUsingData = SettingsPrefs.getRingOptions(context);

        if (ringUsingData[1]) {
            //启动震动
            try {
                Vibrator mVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
                // The pattern alternates off and on times in milliseconds, starting with off: wait
                // 500, vibrate 300, wait 500, vibrate 300. Repeat index -1 plays it once.
                mVibrator.vibrate(new long[]{500, 300, 500, 300}, -1);
            } catch (Exception e) {
            }
        }

        if (ringUsingData[0]) {
            String ringPath = SettingsPrefs.getRingPath(context);
            Log.d("ICY","the ringPath:"+ringPath);
            try {
                Uri audiouri = Uri.parse(ringPath);

                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                int vlme = audioManager.getStreamVolume(5);

                // An earlier player is stopped and released first, so only one sound plays and no
                // player is left unreleased.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }
                mediaPlayer = new MediaPlayer();

                audioManager.setStreamVolume(5, vlme, 0);
                mediaPlayer.setDataSource(context, audiouri);
                mediaPlayer.setAudioStreamType(5);
                mediaPlayer.setLooping(false);
                mediaPlayer.prepare();
                mediaPlayer.start();

            } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                // When the sound cannot be set up or prepared, the service is stopped instead of
                // ringing.
                this.stopSelf();
            }

            // The service stays up while the sound plays; when it finishes, the player is released
            // and the service stops.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    } catch (Exception e) {
                    }
                    stopSelf();
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    try {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    } catch (Exception e) {
                    }
                    stopSelf();
                    return false;
                }
            });
        } else {
            this.stopSelf();
        }
    }

    private void showNotification() {
        notificationView = new RemoteViews(context.getPackageName(),
                R.layout.tomato_notification);
        Intent it = new Intent(this, AcTiming.class);
        // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent before making this one,
        // so a tap opens AcTiming with no extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, it,
                PendingIntent.FLAG_CANCEL_CURRENT);

        notificationBuilder = new ax.d(this);
        notificationBuilder.a(R.mipmap.ic_notification2);

        notificationView.setTextViewText(R.id.tv_thing_content, thingContent);

        // Any type other than TOMATO_TYPE_WORK gets the short-rest text and the resting color.
        if (tomatoType == TomatoTable.TOMATO_TYPE_WORK) {
            notificationView.setTextViewText(R.id.tv_tomato_status, getString(R.string.txt_tomato_status_tip_working));
            notificationView.setInt(R.id.notification_root, "setBackgroundColor", getResources().getColor(R.color.bg_working));

            notificationBuilder.e(getString(R.string.noti_begin_working));
        } else {
            notificationView.setTextViewText(R.id.tv_tomato_status, getString(R.string.txt_tomato_status_tip_short_rest));
            notificationView.setInt(R.id.notification_root, "setBackgroundColor", getResources().getColor(R.color.bg_resting));
            notificationBuilder.e(getString(R.string.noti_begin_resting));
        }

        notificationBuilder.a(notificationView);
        notificationBuilder.e(false);
        notificationBuilder.c(true);
        notificationBuilder.d(1);
        notificationBuilder.a(contentIntent);
        notificationBuilder.F.contentIntent = contentIntent;
        notificationBuilder.F.icon = R.mipmap.ic_notification2;

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.c());

        startForeground(NOTIFICATION_ID, notificationBuilder.F);
    }

    private BroadcastReceiver timingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ServiceTiming.ACTION_TIMING)) {
                Bundle bundle = intent.getExtras();

                long lefttime = bundle.getLong(ServiceTiming.EXTRA_LEFT_TIME);

                updateNotification(lefttime);
            }
        }
    };

    private void updateNotification(long leftTime) {
        Log.d("ICY", "in notification lefttime:" + leftTime);
        // Negative values occur on the final tick, since the end is only noticed after the
        // duration has passed; they are shown as 00:00.
        if (leftTime < 0) {
            leftTime = 0;
        }
        // mm:ss drops whole hours: 3,725,000 ms (62 min 5 s) shows as 02:05.
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        // 剩余时间是时长而非时刻,按UTC格式化以免时区偏移影响分钟
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String timeStr = sdf.format(leftTime);
        try {
            notificationBuilder.F.contentView.setTextViewText(R.id.tv_time, timeStr);
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.F);
        } catch (Exception e) {
            // If the builder or manager is still null, the NullPointerException leads to building
            // and showing the notification from scratch.
            this.showNotification();
        }
    }
}
