/*
 * Shows the countdown for one tomato of a thing, then moves between work and rest tomatoes or
 * hands off to the thing's detail screen. The static starters put a mode, the tomato and the thing
 * into the intent; initParams reads them, and initUI builds the screen and then starts, resumes or
 * shows the completed state. While a tomato runs, ServiceTomato and a scheduled alarm keep the
 * time, and this screen only redraws from the local ACTION_TOMATO_TIMING broadcasts it registers
 * in onResume. The tomato uuid saved in TomatoUuidPrefs marks the running tomato, and
 * checkCurrentTomato uses it to reopen or close that tomato later.
 */
package net.renretix.tomato.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import me.renrofen.libdata.dao.sync.realtime.RealtimeSync;
import me.renrofen.libdata.db.local.ThingRepository;
import me.renrofen.libdata.db.local.listener.query.DbCallback;
import me.renrofen.libdata.entity.tomato.EtTomato;
import me.renrofen.libdata.entity.tomato.EtTomatoThing;
import me.renrofen.libdata.error.ApiError;
import me.renrofen.libutil.StringUtil;

import net.renretix.tomato.AcMain;
import net.renretix.tomato.R;
import net.renretix.tomato.storage2.TomatoConstants;
import net.renretix.tomato.storage.prefs.SettingsPrefs;
import net.renretix.tomato.storage.prefs.TomatoUuidPrefs;
import net.renretix.tomato.timing.ServiceTomato;
import net.renretix.tomato.ui.widget.CircleProgress;
import net.renretix.tomato.util.TomatoShareUtils;

public class AcTiming extends AppCompatActivity {

    /**
     * Holds the activity through a WeakReference, so a delayed message from showCompletedAndDim
     * does not keep a finished activity reachable. Any message, whatever its what value, only
     * clears FLAG_KEEP_SCREEN_ON, and nothing happens once the activity has been collected.
     */
    private static class TimingHandler extends Handler {
        private final WeakReference<AcTiming> activityRef;

        public TimingHandler(AcTiming activity) {
            activityRef = new WeakReference<AcTiming>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AcTiming ac = activityRef.get();
            if (ac != null) {
                ac.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * Bundle keys shared by the three static starters and initParams; EXTRA_TOMATO is also the key
     * under which onSaveInstanceState stores the tomato.
     */
    public static final String EXTRA_ACTION = "net.renretix.tomato.action";
    public static final String EXTRA_THING = "net.renretix.ackey_tomatothing";
    public static final String EXTRA_TOMATO = "net.renretix.ackey_tomato";
    /**
     * Values of the mode field and of the EXTRA_ACTION extra; initParams falls back to MODE_RESUME
     * when the intent carries no action.
     */
    public static final int MODE_START = 1;
    public static final int MODE_RESUME = 2;
    public static final int MODE_COMPLETED = 3;
    /**
     * Used by adjustLayoutSizes: the width divided by 1.4 gives the widest ring, and the height
     * divided by 1.6 gives the band the ring has to fit in.
     */
    private static final float FLOAT_RATIO_HIGH = 0.6f;
    private static final float FLOAT_RATIO_LOW = 0.4f;

    private RelativeLayout rootLayout;
    private LinearLayout ripple1Layout;
    private LinearLayout ripple2Layout;
    private RelativeLayout timeLayout;
    private CircleProgress circleProgress;
    private TextView timeText;
    private TextView statusText;
    private TextView taskText;
    private TextView tomatoNumText;
    private TextView coffeeNumText;
    private ImageButton abortStopButton;
    private ImageButton completeButton;
    private TextView abortStopLabel;

    private Context context;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Pixel size of the content view, zero until the one-time layout listener in onCreate fills it
     * in.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;

    /**
     * Both stay null until initParams reads them. The methods below use tomato without checks, so
     * onCreate and onNewIntent go home before initUI when it is null.
     */
    private EtTomatoThing thing = null;
    private EtTomato tomato = null;
    /**
     * Length of the current tomato in milliseconds, read from SettingsPrefs for the tomato type.
     * It is the divisor in updateProgress and the offset from the start time for the alarm.
     */
    private long totalDuration = 0;
    private int mode = MODE_START;
    /**
     * Formats a remaining millisecond count as minutes and seconds, e.g. 1,500,000 ms becomes
     * 25:00.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");

    /**
     * First child of android.R.id.content, kept so the layout listener can read its size and then
     * remove itself.
     */
    private View contentView;

    /**
     * Redraws the remaining time on each tick the service broadcasts. It is registered in onResume
     * and removed only in onDestroy, so ticks also reach it while the screen is paused.
     */
    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ServiceTomato.ACTION_TOMATO_TIMING)) {
                long leftTime = ServiceTomato.getLeftTime(intent);

                // Once a tomato has run past its end, the display stops at 00:00 and an empty
                // ring.
                if (leftTime < 0) {
                    leftTime = 0;
                }

                updateProgress(leftTime);
            }
        }
    };

    /**
     * One listener for the ring, the abort or stop button and the complete button. Each branch
     * first may report an analytics event and then acts.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            long start = tomato.getStartTime();
            // Whole minutes since the tomato started, truncated; e.g. 150,000 ms elapsed gives 2.
            // Events are only sent for 0 to 299 minutes, so a start time in the future or far in
            // the past reports nothing.
            int duration = (int) ((System.currentTimeMillis() - start) / (60 * 1000));
            switch (id) {
                // The ring is clickable only in the completed state (see showCompletedState and
                // showRunningState), so this branch starts the following tomato.
                case R.id.circle_progress:
                    if (duration >= 0 && duration < 300) {

                        HashMap<String, String> reportData = new HashMap<>();
                        reportData.put("Timing_Action", "NextTomato");
                        // This local mode names the analytics event and hides the mode field only
                        // inside this block; the field is read again in the check after the block.
                        String mode = "TimingWork";
                        if (tomato.getTomatoType() != TomatoConstants.TYPE_WORK) {
                            mode = "TimingRest";
                        }
                        MobclickAgent.onEventValue(context, mode, reportData, duration);
                    }

                    chooseNextTomato();
                    break;
                case R.id.ibt_abort_stop:
                    if (duration >= 0 && duration < 300) {
                        HashMap<String, String> reportData = new HashMap<>();
                        reportData.put("Timing_Action", "Abort");
                        String mode = "TimingWork";
                        if (tomato.getTomatoType() != TomatoConstants.TYPE_WORK) {
                            mode = "TimingRest";
                        }
                        MobclickAgent.onEventValue(context, mode, reportData, duration);
                    }

                    // While a tomato is still running the button aborts it. In the completed state
                    // the tomato has already been closed, so the button only leaves for the detail
                    // screen.
                    if (mode == MODE_START || mode == MODE_RESUME) {
                        abortAndFinish();
                    } else {
                        returnToDetail();
                    }
                    break;
                case R.id.ibt_complish:
                    // The same event report as the other branches, with the Finish action.
                    if (duration >= 0 && duration < 300) {
                        HashMap<String, String> reportData = new HashMap<>();
                        reportData.put("Timing_Action", "Finish");
                        String mode = "TimingWork";
                        if (tomato.getTomatoType() != TomatoConstants.TYPE_WORK) {
                            mode = "TimingRest";
                        }
                        MobclickAgent.onEventValue(context, mode, reportData, duration);
                    }
                    completeTomato();
                    break;
            }
        }
    };

    /**
     * 终止番茄钟，返回到详情页
     */
    private void abortAndFinish() {
        // The stored uuid is cleared first so checkCurrentTomato will not reopen this tomato. The
        // alarm and the service are then stopped before the tomato is stamped as interrupted and
        // synced.
        TomatoUuidPrefs.setTomatoUuid(context, "");
        TomatoShareUtils.cancelTomatoAlarm(context);
        stopTimerService();
        tomato.setEndTime(System.currentTimeMillis());
        tomato.setStatus(TomatoConstants.STATUS_INTERRUPTED);



        RealtimeSync.getInstance(context)
                    .syncEntity(null, true, "AcTiming", tomato);


        // openThingDetail finishes this activity, so nothing after the sync uses the tomato again
        // here.
        openThingDetail();
    }


    /**
     * 重新启动计时
     */
    private void resumeTimer() {
        // The alarm time comes from the stored start time, not from now, so a resumed tomato still
        // ends at its first end time; e.g. start T with 25 minutes gives T + 1,500,000 ms.
        TomatoShareUtils.scheduleTomatoAlarm(context, tomato.getStartTime() + totalDuration);//设置警报
        ServiceTomato.start(context, tomato, thing); //启动服务
        showRunningState();
    }

    /**
     * 工作结束，完成番茄钟
     */
    private void completeTomato() {
        // Entities that are sent together in a single syncEntities call when the thing already has
        // a usable uuid.
        List<Object> tomatoFinished = new ArrayList<>();

        // In MODE_COMPLETED the service already ended the tomato, so only the thing is marked and
        // synced.
        if (mode == MODE_START || mode == MODE_RESUME) {
            TomatoUuidPrefs.setTomatoUuid(context, "");
            TomatoShareUtils.cancelTomatoAlarm(context);
            stopTimerService();

            tomato.setEndTime(System.currentTimeMillis());
            tomato.setStatus(TomatoConstants.STATUS_FINISHED);
            tomatoFinished.add(tomato);
        }

        // The thing gets status 1 in every mode before it is synced or saved.
        thing.setStatus(1);
        tomatoFinished.add(thing);
        // When the thing's uuid is empty or a single character, the thing is saved locally through
        // ThingRepository and only the tomato is synced; otherwise the tomato and the thing go out
        // together.
        if (TomatoShareUtils.isEmptyOrSingleChar(thing.getUuid())) {
            ThingRepository.getInstance(context)
                    .save(null, true, thing);
            RealtimeSync.getInstance(context)
                        .syncEntity(null, true, "AcTiming", tomato);

        } else {
            RealtimeSync.getInstance(context)
                        .syncEntities(null, true, "AcTiming", tomatoFinished);
        }

        TomatoShareUtils.showThingFinishedTip(context);

        openThingDetail();
    }

    /**
     * Passes the thing to AcThingDetail and names this screen as the one it came from. It then
     * finishes this activity, so Back from the detail screen does not return to the timer.
     */
    private void openThingDetail() {
        Bundle b = new Bundle();
        b.putString(AcThingDetail.EXTRA_PRE_ACTIVITY, "AcTiming");
        b.putSerializable(AcThingDetail.EXTRA_THING, thing);
        AcThingDetail.start(context, b);
        finish();
    }

    /**
     * 选择下一个番茄钟
     */
    private void chooseNextTomato() {
        // After a type 2 or 3 tomato (shown by showRunningState with the short and long rest
        // texts) the next one is always a work tomato. After a work tomato, the last day's history
        // decides between a short and a long rest.
        if (tomato.getTomatoType() == 2 || tomato.getTomatoType() == 3) {
            final EtTomato newTomato = TomatoShareUtils.createTomato(context, thing);
            newTomato.setTomatoType(TomatoConstants.TYPE_WORK);

            startTomato(context, thing, newTomato);
            return;
        }

        long currentTime = System.currentTimeMillis();
        // Looks back 24 hours (86,400,000 ms); the query returns those tomatoes with the newest
        // first.
        long daytime = currentTime - 24 * 3600 * 1000;
        String[] params = {daytime + ""};

        String executeSql = "select * from tomato where startTime >=?  order by startTime desc";

        DbCallback<List<EtTomato>> callback = new DbCallback<List<EtTomato>>() {
            @Override
            public void onResult(List<EtTomato> response, ApiError apiError) {
                // 最近的番茄钟是否连续（无未完成的工作、间隔不足5分钟）
                boolean continuous = true;
                int shortRestCount = 0;
                // Walks at most the newest seven tomatoes and compares each one with the next
                // older one, stopping at the first broken link or long rest.
                for (int i = 0; i < 7 && i < response.size(); i++) {
                    EtTomato curTomato = response.get(i);
                    EtTomato preTomato = null;
                    if (i + 1 < 7 && i + 1 < response.size()) {
                        preTomato = response.get(i + 1);
                    }

                    // The oldest tomato in the window has no older one to compare with, so the
                    // walk ends there, at the latest at index 6.
                    if (preTomato == null) {
                        break;
                    }
                    // A work tomato whose status is not 1, or a gap of five minutes (300,000 ms)
                    // or more between the older tomato's end and this one's start, breaks the
                    // chain. && binds tighter than ||, so the status test applies to work tomatoes
                    // only.
                    if (curTomato.getTomatoType() == 1 && curTomato.getStatus() != 1
                            || curTomato.getStartTime() - preTomato.getEndTime() >= 5 * 60 * 1000) {
                        continuous = false;
                        break;
                    }

                    // A type 3 tomato ends the count, so short rests taken before the last long
                    // rest are not counted again.
                    if (curTomato.getTomatoType() == 3) {
                        break;
                    }
                    if (curTomato.getTomatoType() == 2) {
                        shortRestCount = shortRestCount + 1;
                    }
                }

                final EtTomato newTomato = TomatoShareUtils.createTomato(context, thing);
                // Example, newest first: work, short, work, short, work, short, work, each gap
                // under five minutes and each work at status 1. Indexes 0 to 5 are counted, giving
                // shortRestCount 3, so a long rest follows. With only two short rests a short rest
                // follows.
                if (continuous && shortRestCount >= 3) {
                    newTomato.setTomatoType(TomatoConstants.TYPE_LONG_REST);
                } else {

                    newTomato.setTomatoType(TomatoConstants.TYPE_SHORT_REST);
                }
                startTomato(context, thing, newTomato);
            }


        };

        // The choice of rest type is made in the callback, so for a finished work tomato
        // startTomato is reached only from there.
        ThingRepository.getInstance(context)
                       .rawQuery(EtTomato.class, executeSql, params, true, callback);


    }


    /**
     * 停止计时服务
     */
    private void stopTimerService() {
        ServiceTomato.stop(context);
    }

    /**
     * 显示完成状态
     */
    private void showCompletedState() {
        // In the completed state the left button reads stop and the ring fills to 100 and becomes
        // clickable to start the next tomato. The countdown is replaced by a message at 36sp,
        // which is half the running size.
        abortStopLabel.setText(R.string.lb_stop);
        circleProgress.setProgress(100, true);
        circleProgress.setClickable(true);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        if (tomato.getTomatoType() == 1) {
            timeText.setText(R.string.txt_tomato_status_tip_work_completed);
        } else {
            timeText.setText(R.string.txt_tomato_status_tip_rest_completed);
        }
        statusText.setVisibility(View.GONE);
        startRippleAnimation();
    }

    /**
     * 显示正在计时的状态
     */
    private void showRunningState() {
        circleProgress.setClickable(false);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 72);
        statusText.setVisibility(View.VISIBLE);
        if (tomato.getTomatoType() == 1) {
            statusText.setText(R.string.txt_tomato_status_tip_working);
        } else if (tomato.getTomatoType() == 2) {
            statusText.setText(R.string.txt_tomato_status_tip_short_rest);
        } else {
            statusText.setText(R.string.txt_tomato_status_tip_long_rest);
        }

        abortStopLabel.setText(R.string.lb_abort);

        // In MODE_START the full duration is shown, because startTimer has just stamped now as the
        // start. Otherwise remaining = start + duration − now; e.g. start at 10:00:00 with 25
        // minutes and now 10:10:00 gives 900,000 ms, shown as 15:00.
        long left = 0;
        if (mode == MODE_START) {
            left = totalDuration;
        } else {
            left = totalDuration + tomato.getStartTime() - System.currentTimeMillis();
        }

        if (left < 0) {
            left = 0;
        }

        updateProgress(left);
    }

    /**
     * 更新时间显示
     */
    private void updateProgress(long time) {
        // The ring shows the share of time left, so it empties as time passes; e.g. 900,000 of
        // 1,500,000 ms gives 60. A jump of more than 5 points, such as the first draw after a
        // resume, is animated, while regular ticks are set directly.
        float percent = time * 100.0f / totalDuration;
        if (Math.abs(percent - circleProgress.getCurProgress()) > 5) {
            circleProgress.setProgress(percent, true);
        } else {
            circleProgress.setProgress(percent, false);
        }


        // The remaining milliseconds are formatted as a date that far after the epoch; with the
        // UTC zone set in onCreate this reads as minutes and seconds.
        String s = timeFormat.format(new Date(time));
        timeText.setText(s);
    }

    /**
     * 加载当前的番茄钟计数
     */
    private void loadTomatoCounts() {
        // Counts every tomato of this thing. A work tomato is counted only when its status is 1,
        // and types 2 and 3 count as coffee whatever their status. On a query error both texts
        // stay as they are.
        String[] params = {tomato.getThingUuid()};
        String executeSql = "select * from tomato where thingUuid =?";

        DbCallback<List<EtTomato>> callback = new DbCallback<List<EtTomato>>() {
            @Override
            public void onResult(List<EtTomato> response, ApiError apiError) {
                if (apiError == null) {
                    int count = response.size();
                    int tomatoCount = 0;
                    int coffeeCount = 0;
                    if (count > 0) {
                        for (EtTomato t : response) {
                            if (t.getTomatoType() == 1) {
                                if (t.getStatus() == 1) {
                                    tomatoCount = tomatoCount + 1;
                                }
                            } else if (t.getTomatoType() == 2 || t.getTomatoType() == 3) {
                                coffeeCount = coffeeCount + 1;
                            }
                        }
                    }

                    tomatoNumText.setText("" + tomatoCount);
                    coffeeNumText.setText("" + coffeeCount);
                }
            }


        };

        ThingRepository.getInstance(context)
                       .rawQuery(EtTomato.class, executeSql, params, true, callback);


    }

    /**
     * 显示完成状态，必要时延时取消屏幕常亮
     */
    private void showCompletedAndDim() {
        showCompletedState();
        // With the screen-on setting off, the keep-screen-on flag that onCreate added for the
        // completed mode is cleared after three minutes (180,000 ms) through TimingHandler.
        if (!SettingsPrefs.isScreenOn(context)) {
            //延时去掉屏幕常亮标志
            Handler handler = new TimingHandler(this);
            handler.sendEmptyMessageDelayed(1, 3 * 60 * 1000);
        }
    }

    /**
     * Two ripple layers behind the ring grow around their centers and fade out, repeating without
     * end. Layer one waits 800 ms and grows to 2x over 3 s, and layer two waits 1200 ms and grows
     * to 1.5x over 2.6 s, so their pulses fall out of step. AnimationSet(false) lets each child
     * keep its own interpolator.
     */
    private void startRippleAnimation() {
        LinearLayout ripple1 = (LinearLayout) findViewById(R.id.lc_ripple1);
        LinearLayout ripple2 = (LinearLayout) findViewById(R.id.lc_ripple2);
        AnimationSet as1 = new AnimationSet(false);
        AlphaAnimation alpha1 = new AlphaAnimation(1.0f, 0.0f);
        alpha1.setDuration(3000);
        alpha1.restrictDuration(3000);
        alpha1.setStartOffset(800);
        alpha1.setRepeatCount(Animation.INFINITE);
        alpha1.setRepeatMode(Animation.RESTART);
        alpha1.setFillBefore(true);
        alpha1.setFillAfter(true);
        alpha1.setInterpolator(new DecelerateInterpolator());
        ScaleAnimation scale1 = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scale1.setDuration(3000);
        scale1.restrictDuration(3000);
        scale1.setStartOffset(800);
        scale1.setFillBefore(true);
        scale1.setRepeatCount(Animation.INFINITE);
        scale1.setRepeatMode(Animation.RESTART);
        scale1.setInterpolator(new DecelerateInterpolator());
        as1.addAnimation(alpha1);
        as1.addAnimation(scale1);
        ripple1.startAnimation(as1);

        AnimationSet as2 = new AnimationSet(false);
        AlphaAnimation alpha2 = new AlphaAnimation(1.0f, 0.0f);
        alpha2.setDuration(2600);
        alpha2.restrictDuration(2600);
        alpha2.setStartOffset(1200);
        alpha2.setRepeatCount(Animation.INFINITE);
        alpha2.setRepeatMode(Animation.RESTART);
        alpha2.setFillBefore(true);
        alpha2.setFillAfter(true);
        alpha2.setInterpolator(new DecelerateInterpolator());
        ScaleAnimation scale2 = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scale2.setDuration(2600);
        scale2.restrictDuration(2600);
        scale2.setStartOffset(1200);
        scale2.setFillBefore(true);
        scale2.setRepeatCount(Animation.INFINITE);
        scale2.setRepeatMode(Animation.RESTART);
        scale2.setInterpolator(new DecelerateInterpolator());
        as2.addAnimation(alpha2);
        as2.addAnimation(scale2);
        ripple2.startAnimation(as2);
    }

    /**
     * 启动番茄钟计时
     */
    private void startTimer() {
        // The uuid is saved first so checkCurrentTomato can find this tomato if the screen or
        // process goes away. The start is stamped, the end reset to 0 and the status reset before
        // the sync, and only then are the alarm and the service started from that start time.
        TomatoUuidPrefs.setTomatoUuid(context, tomato.getUuid());
        tomato.setStartTime(System.currentTimeMillis());
        tomato.setEndTime(0L);
        tomato.setStatus(TomatoConstants.STATUS_DEFAULT);
        RealtimeSync.getInstance(context)
                    .syncEntity(null, true, "AcTiming", tomato);

        TomatoShareUtils.scheduleTomatoAlarm(context, tomato.getStartTime() + totalDuration);//设置警报

        ServiceTomato.start(context, tomato, thing); //启动服务

        // showRunningState treats MODE_START as a start time of now, which the stamping above
        // makes true.
        showRunningState();

    }

    /**
     * Reopens or closes a tomato left running. It reads the saved uuid and loads that tomato; an
     * expired tomato is closed as finished, and a live one reopens this screen in MODE_RESUME.
     * Nothing happens when no uuid is saved, the lookup reports an error or returns null.
     */
    public static void checkCurrentTomato(final Context ctx) {
        String tomatoUuid = TomatoUuidPrefs.getTomatoUuid(ctx);
        if (!StringUtil.isEmpty(tomatoUuid)) {
            EtTomato tomatoArg = new EtTomato();
            tomatoArg.setUuid(tomatoUuid);

            DbCallback<EtTomato> callback=new DbCallback<EtTomato>() {
                @Override
                public void onResult(EtTomato response, ApiError apiError) {
                    Log.d("ICY", "check :1");
                    if (apiError == null) {
                        Log.d("ICY", "check :2");
                        if (response != null) {
                            Log.d("ICY", "check :3");
                            if (TomatoShareUtils.isTomatoExpired(ctx, response)) {
                                Log.d("ICY", "check :4");
                                long duration = SettingsPrefs.getDurationMillis(ctx, response.getTomatoType());
                                TomatoUuidPrefs.setTomatoUuid(ctx, "");
                                response.setStatus(TomatoConstants.STATUS_FINISHED);
                                // The end time is the planned end rather than now; e.g. a
                                // 25-minute tomato started at T ends at T + 1,500,000 ms. The
                                // saved uuid was cleared above, so it is not checked again.
                                response.setEndTime(response.getStartTime() + duration);


                                RealtimeSync.getInstance(ctx)
                                            .syncEntity(null, true, "AcTiming", response);



                            } else {
                                Log.d("ICY", "check :5");
                                Log.d("ICY", "check :6,tomato type:" + response.getTomatoType());

                                EtTomatoThing thingArg = new EtTomatoThing();
                                thingArg.setUuid(response.getThingUuid());
                                // This lookup passes no callback and uses the returned thing
                                // directly, unlike the tomato lookup above.
                                EtTomatoThing thing = ThingRepository.getInstance(ctx)
                                                                     .findOne(thingArg, false, null);

                                // startTimingFromMain casts its context to Activity, so a ctx that
                                // is not an Activity fails here whenever a live tomato is found.
                                AcTiming.startTimingFromMain(ctx, thing, response);

                            }
                        }
                    }
                }


            };

            ThingRepository.getInstance(ctx)
                           .findOne(tomatoArg, true, callback);
        }
    }

    /**
     * Opens the completed state in a cleared task. FLAG_ACTIVITY_NEW_TASK lets a context that is
     * not an Activity start it, and no cast is made here.
     */
    public static void startCompleted(Context context, EtTomatoThing thing, EtTomato tomato) {
        Intent intent = new Intent();
        intent.setClass(context, AcTiming.class);
        Bundle bd = new Bundle();
        bd.putInt(EXTRA_ACTION, AcTiming.MODE_COMPLETED);
        bd.putSerializable(EXTRA_THING, thing);
        bd.putSerializable(EXTRA_TOMATO, tomato);
        intent.putExtras(bd);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void startTimingFromMain(Context context, EtTomatoThing thing, EtTomato tomato) {
        Intent intent = new Intent();
        intent.setClass(context, AcTiming.class);
        Bundle bd = new Bundle();
        bd.putInt(EXTRA_ACTION, AcTiming.MODE_RESUME);
        bd.putSerializable(EXTRA_THING, thing);
        bd.putSerializable(EXTRA_TOMATO, tomato);
        intent.putExtras(bd);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        // The context is cast to Activity whatever its type. Only AcMain gets the slide-in
        // transition and is finished.
        Activity act = (Activity) context;
        if (act instanceof AcMain) {
            act.overridePendingTransition(R.anim.right_in, R.anim.stay);
            act.finish();
        }


    }

    /**
     * Starts a new tomato in MODE_START in a cleared task. The context must be an Activity for the
     * transition call; chooseNextTomato passes this activity.
     */
    public static void startTomato(Context context, EtTomatoThing thing, EtTomato tomato) {
        Intent intent = new Intent();
        intent.setClass(context, AcTiming.class);
        Bundle bd = new Bundle();
        bd.putInt(EXTRA_ACTION, AcTiming.MODE_START);
        bd.putSerializable(EXTRA_THING, thing);
        bd.putSerializable(EXTRA_TOMATO, tomato);
        intent.putExtras(bd);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.right_in, R.anim.stay);
    }

    private void initParams() {
        Log.d("ICY", "initParams:1");
        Bundle bd = getIntent().getExtras();
        // mode is reset before reading, so an intent without an action resumes. tomato and thing
        // keep their earlier values when this bundle lacks them, which matters when onNewIntent
        // calls this again.
        mode = MODE_RESUME;

        if (bd != null) {
            Log.d("ICY", "initParams:2");
            if (bd.containsKey(EXTRA_ACTION)) {
                Log.d("ICY", "initParams:3");
                mode = bd.getInt(EXTRA_ACTION);
            }

            if(bd.containsKey(EXTRA_TOMATO)) {
                Log.d("ICY", "initParams:4");
                tomato = (EtTomato) bd.getSerializable(EXTRA_TOMATO);
                Log.d("ICY", "initParams:5,tomato type:" + tomato.getTomatoType());
                // totalDuration is recomputed only when a tomato arrives in the bundle.
                totalDuration = SettingsPrefs.getDurationMillis(context, tomato.getTomatoType());
            }

            if(bd.containsKey(EXTRA_THING)) {
                thing = (EtTomatoThing) bd.getSerializable(EXTRA_THING);
            }
        }
    }

    private void initUI() {
        Log.d("ICY", "initUI:1");

        // Without a tomato there is nothing to show, so this screen is replaced by the main
        // screen.
        if(tomato==null) {
            Log.d("ICY", "initUI:2");
            showHome();
            return;
        }

        Log.d("ICY", "initUI:3");
        if(tomato != null) {
            // Type 1 uses the working color, and every other type uses the resting color. Before
            // Lollipop, Window.setStatusBarColor does not exist, so KitKat tints through
            // SystemBarTintManager, and older versions keep the default bar.
            if (tomato.getTomatoType() == 1) {
                // 根据系统版本修改状态栏颜色
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    SystemBarTintManager tintManager = new SystemBarTintManager(this);
                    tintManager.setStatusBarTintEnabled(true);
                    tintManager.setTintResource(R.color.bg_working);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(getResources()
                            .getColor(R.color.bg_working));
                }
            } else {
                // 根据系统版本修改状态栏颜色
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    SystemBarTintManager tintManager = new SystemBarTintManager(this);
                    tintManager.setStatusBarTintEnabled(true);
                    tintManager.setTintResource(R.color.bg_resting);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(getResources()
                            .getColor(R.color.bg_resting));
                }
            }
        }

        // 初始化界面
        setContentView(R.layout.ac_timing);
        rootLayout = (RelativeLayout) findViewById(R.id.rlc_root_bg);
        circleProgress = (CircleProgress) findViewById(R.id.circle_progress);
        ripple1Layout = (LinearLayout) findViewById(R.id.lc_ripple1);
        ripple2Layout = (LinearLayout) findViewById(R.id.lc_ripple2);
        timeLayout = (RelativeLayout) findViewById(R.id.rl_time);
        timeText = (TextView) findViewById(R.id.tv_time);
        statusText = (TextView) findViewById(R.id.tv_status);
        tomatoNumText = (TextView) findViewById(R.id.tv_tomato_num);
        coffeeNumText = (TextView) findViewById(R.id.tv_coffee_num);
        abortStopButton = (ImageButton) findViewById(R.id.ibt_abort_stop);
        completeButton = (ImageButton) findViewById(R.id.ibt_complish);
        abortStopLabel = (TextView) findViewById(R.id.tv_abort_stop);

        abortStopButton.setOnClickListener(clickListener);
        completeButton.setOnClickListener(clickListener);
        circleProgress.setOnClickListener(clickListener);
        circleProgress.setRimWidth(getResources().getDimensionPixelSize(R.dimen.circle_timer_rim));

        // Starting value before timing starts. Resume begins at 100 and the first update animates
        // down to the time left. Start and completed begin at 0 and animate up to 100 through
        // updateProgress or showCompletedState.
        if(mode == MODE_RESUME) {
            circleProgress.setProgress(100, false);
        } else if(mode == MODE_START) {
            circleProgress.setProgress(0, false);
        } else if(mode == MODE_COMPLETED) {
            circleProgress.setProgress(0, false);
        }
            if ((tomato.getTomatoType() == 1)) {
                rootLayout.setBackgroundResource(R.color.bg_working);
                // Ring colors follow the same work or rest split as the status bar; the
                // transparent and 0x99 white values are fixed and the rest come from the color
                // resources.
                circleProgress.setColors(0x00FFFFFF, getResources().getColor(R.color.bg_working_rim), 0x99FFFFFF, getResources().getColor(R.color.bg_working), getResources().getColor(R.color.bg_working_rim));
            } else {
                rootLayout.setBackgroundResource(R.color.bg_resting);
                circleProgress.setColors(0x00FFFFFF, getResources().getColor(R.color.bg_resting_rim), 0x99FFFFFF, getResources().getColor(R.color.bg_resting), getResources().getColor(R.color.bg_resting_rim));
            }


        taskText = (TextView) findViewById(R.id.tv_task);
        if(thing != null) {
            taskText.setText(thing.getContent());
        }



        // The counts load in every mode and fill in whenever the query answers.
        loadTomatoCounts();



        // MODE_START starts a new tomato, MODE_RESUME resumes a running one and MODE_COMPLETED
        // shows the finished state. Any other value leaves the screen without a timer.
        if (mode == MODE_START) {
            startTimer();
        } else if (mode == MODE_RESUME) {
            resumeTimer();
        } else if (mode == MODE_COMPLETED) {
            showCompletedAndDim();
        }
    }


    private void returnToDetail(){
        openThingDetail();
    }

    /**
     * 显示主界面
     */
    private void showHome(){
        // Clears the task, opens AcMain, finishes this screen and plays the reverse slide.
        Log.d("ICY", "showHomeActivity 1");

        Intent intent=new Intent();
        intent.setClass(context,AcMain.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);



    }
    /**
     * 调整布局尺寸
     */
    private void adjustLayoutSizes() {

        //大圈


        float diameter = viewWidth / (1 + FLOAT_RATIO_LOW);
        // Example for a 1080 by 1920 content: diameter 1080 / 1.4 ≈ 771, band 1920 / 1.6 = 1200
        // and side margin ≈ 309. 1200 − 309 = 891 is larger than 771, so the diameter is kept and
        // the top margin is (1200 − 771) / 2 ≈ 214.
        float centerHeight = viewHeight / (1 + FLOAT_RATIO_HIGH);
        float margin = 2 * ((viewWidth - diameter) / 2);
        // On a short, wide content view the band is the limit, so the ring shrinks to leave that
        // margin inside the band.
        if (diameter > (centerHeight - margin)) {
            diameter = centerHeight - margin;
        }

        // Centers the ring vertically in the band.
        margin = (centerHeight - diameter) / 2;



        RelativeLayout.LayoutParams lpParams = (RelativeLayout.LayoutParams) ripple1Layout.getLayoutParams();
        // Ripples are 2 px smaller with 1 px more top margin, so their vertical center matches the
        // ring's.
        lpParams.width = (int) diameter - 2;
        lpParams.height = (int) diameter - 2;
        lpParams.setMargins(0, (int) margin + 1, 0, 0);

        lpParams = (RelativeLayout.LayoutParams) ripple2Layout.getLayoutParams();
        lpParams.width = (int) diameter - 2;
        lpParams.height = (int) diameter - 2;
        lpParams.setMargins(0, (int) margin + 1, 0, 0);

        lpParams = (RelativeLayout.LayoutParams) circleProgress.getLayoutParams();
        lpParams.width = (int) diameter;
        lpParams.height = (int) diameter;
        lpParams.setMargins(0, (int) margin, 0, 0);

        // The time text box matches the ring's box so the text sits over the ring.
        lpParams = (RelativeLayout.LayoutParams) timeLayout.getLayoutParams();
        lpParams.width = (int) diameter;
        lpParams.height = (int) diameter;
        lpParams.setMargins(0, (int) margin, 0, 0);
    }



    @Override
    public void onBackPressed() {
        // tomato is used without a check; onCreate has already gone home when it is null.
        long start = tomato.getStartTime();
        int duration = (int) ((System.currentTimeMillis() - start) / (60 * 1000));
        // The completed state goes home instead of taking the default back step. While timing,
        // default back finishes this screen, but the service, alarm and saved uuid remain, so
        // checkCurrentTomato can reopen it.
        if(mode == MODE_COMPLETED) {
            if (duration >= 0 && duration < 300) {
                HashMap<String, String> reportData = new HashMap<>();
                reportData.put("Timing_Action", "BackSys_TomatoComplete");
                String mode = "TimingWork";
                if (tomato.getTomatoType() != TomatoConstants.TYPE_WORK) {
                    mode = "TimingRest";
                }
                MobclickAgent.onEventValue(context, mode, reportData, duration);
            }

            showHome();
        } else {
            if (duration >= 0 && duration < 300) {
                HashMap<String, String> reportData = new HashMap<>();
                reportData.put("Timing_Action", "BackSys_Timing");
                String mode = "TimingWork";
                if (tomato.getTomatoType() != TomatoConstants.TYPE_WORK) {
                    mode = "TimingRest";
                }
                MobclickAgent.onEventValue(context, mode, reportData, duration);
            }

            super.onBackPressed();
        }
    }

    //---------------------------LIFECYCLE----------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before initParams, which reads settings through it.
        context = this;
        // The remaining time is a duration, so it is formatted in UTC, where no zone offset
        // shifts its minutes.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        Log.d("ICY", "onCreate:1");

        initParams();
        // A recreated work screen resumes the tomato that it started, with the start time that it
        // stamped, instead of starting it again.
        if (savedInstanceState != null && mode == MODE_START) {
            mode = MODE_RESUME;
            tomato = (EtTomato) savedInstanceState.getSerializable(EXTRA_TOMATO);
        }

        // Without a tomato the screen leaves before any window flags, content or layout listener
        // are set up.
        if(tomato==null) {
            Log.d("ICY", "onCreate:2");

            showHome();
            return;
        }
        //初始化屏幕常亮选项
        if(mode == MODE_START||mode == MODE_RESUME) {
            if(SettingsPrefs.isScreenOn(context)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            }
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    |WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        }
        // initUI calls setContentView, so the content child read next exists only after it.
        initUI();
        ViewGroup contentWrapper = ((ViewGroup) findViewById(android.R.id.content));
        contentView = contentWrapper.getChildAt(0);
        ViewTreeObserver contentTreeObserver = contentView.getViewTreeObserver();
        // Sizes can only be read after the first layout, so the circle is sized from a
        // one-time layout listener, on a recreated screen too.
        contentTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so later layout passes do not resize the ring again.
                contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                viewWidth = contentView.getWidth();
                viewHeight = contentView.getHeight();
                adjustLayoutSizes();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the tomato with its stamped start time for the restore branch in onCreate.
        outState.putSerializable(EXTRA_TOMATO, tomato);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver that onResume registered.
        localBroadcastManager.unregisterReceiver(timeReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the intent so initParams reads the new extras.
        setIntent(intent);

        initParams();

        Log.d("ICY", "onNewIntent:1");

        if(tomato==null) {
            Log.d("ICY", "onNewIntent:2");

            showHome();
            return;
        }
        // Rebuilds the screen from the new extras; the layout listener from onCreate is not added
        // again here.
        initUI();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics session started in onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //注册服务状态监听广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(ServiceTomato.ACTION_TOMATO_TIMING);
        // Registered on every resume; the receiver updates the ring and the time text from each
        // tick.
        localBroadcastManager.registerReceiver(timeReceiver, filter);

        MobclickAgent.onResume(this);
    }

}
