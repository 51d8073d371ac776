/*
 * Checks the timing flow under Robolectric: the timing screen starting, resuming, aborting and
 * completing a tomato; ServiceTomato counting down, finishing at time up and resuming from the
 * stored uuid; the home screen reopening or closing a tomato; the alarm, job and companion
 * restarting the timer; the next tomato type; and expiry. Helpers store a thing and tomatoes in
 * ThingRepository, build AcTiming with action, thing and tomato extras, and send countdown
 * broadcasts. Results are read back from the repository, TomatoUuidPrefs, the alarm manager,
 * started intents and shown text.
 */
package net.renretix.tomato.ui;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.renretix.tomato.AcMain;
import net.renretix.tomato.AppTestBase;
import net.renretix.tomato.R;
import net.renretix.tomato.storage.prefs.TomatoUuidPrefs;
import net.renretix.tomato.timing.DaemonJobService;
import net.renretix.tomato.timing.ReceiverTomatoAlarm;
import net.renretix.tomato.timing.RemoteService;
import net.renretix.tomato.timing.ServiceTomato;
import net.renretix.tomato.util.TomatoShareUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import me.renrofen.libdata.db.local.ThingRepository;
import me.renrofen.libdata.entity.tomato.EtTomato;
import me.renrofen.libdata.entity.tomato.EtTomatoThing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TimingTest extends AppTestBase {
    /**
     * One work length, 30 minutes or 1,800,000 ms, used as the expected full display and as the
     * offset of a work tomato's end.
     */
    private static final long WORK = 30 * 60000L;
    /**
     * TimeZone.setDefault is JVM-wide, so the previous default is kept here for restoreZone to put
     * back after each test.
     */
    private TimeZone zone;

    /** A half-hour zone: a remaining time formatted as a local clock time would be shifted. */
    @Before
    public void halfHourZone() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private EtTomatoThing thing() {
        EtTomatoThing thing = TomatoShareUtils.createTomatoThing(app());
        thing.setContent("focus");
        ThingRepository.getInstance(app()).save(null, false, thing);
        return thing;
    }

    /**
     * An end of 0L with status 0 is how these tests set up a tomato that is still running.
     */
    private EtTomato tomato(EtTomatoThing thing, int type, long start, long end, int status) {
        EtTomato tomato = TomatoShareUtils.createTomato(app(), thing);
        tomato.setTomatoType(type);
        tomato.setStartTime(start);
        tomato.setEndTime(end);
        tomato.setStatus(status);
        ThingRepository.getInstance(app()).save(null, false, tomato);
        return tomato;
    }

    /**
     * Reads the repository's copy, passing the tomato itself as the probe, so assertions see what
     * the code under test saved rather than the test's own object.
     */
    private EtTomato stored(EtTomato tomato) {
        return ThingRepository.getInstance(app()).findOne(tomato, false, null);
    }

    /**
     * Returning the controller instead of the activity lets a test pick which lifecycle steps run,
     * or recreate the screen.
     */
    private ActivityController<AcTiming> build(int mode, EtTomatoThing thing, EtTomato tomato) {
        Bundle bundle = new Bundle();
        bundle.putInt(AcTiming.EXTRA_ACTION, mode);
        bundle.putSerializable(AcTiming.EXTRA_THING, thing);
        bundle.putSerializable(AcTiming.EXTRA_TOMATO, tomato);
        return Robolectric.buildActivity(AcTiming.class, new Intent(app(), AcTiming.class).putExtras(bundle));
    }

    private AcTiming open(int mode, EtTomatoThing thing, EtTomato tomato) {
        return build(mode, thing, tomato).setup().get();
    }

    /**
     * Formats in UTC so a span reads as minutes and seconds: 90000 gives "01:30" and WORK gives
     * "30:00". In the Kolkata zone (UTC+5:30) WORK would read as 06:00 local and give "00:00", the
     * shift the half-hour zone exposes.
     */
    private static String clock(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /**
     * LocalBroadcastManager delivers through the main looper, so idling it makes the screen's
     * receiver handle the tick before the caller asserts.
     */
    private void tick(long leftTime) {
        Intent tick = new Intent(ServiceTomato.ACTION_TOMATO_TIMING).putExtra("net.renretix.tomato.tomato_left_time", leftTime);
        LocalBroadcastManager.getInstance(app()).sendBroadcast(tick);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Start mode should record the tomato's uuid, store status 0, schedule an alarm, start
     * ServiceTomato and show 30:00. A tick of 90000 shows 01:30; a negative remainder of -5000
     * must show 00:00.
     */
    @Test
    public void startingWorkStampsSchedulesAndCountsDown() {
        EtTomatoThing thing = thing();
        EtTomato tomato = TomatoShareUtils.createTomato(app(), thing);
        tomato.setTomatoType(1);
        AcTiming timing = open(AcTiming.MODE_START, thing, tomato);

        assertEquals(tomato.getUuid(), TomatoUuidPrefs.getTomatoUuid(app()));
        assertEquals(Integer.valueOf(0), stored(tomato).getStatus());
        assertNotNull(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        assertEquals(ServiceTomato.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        TextView time = (TextView) timing.findViewById(R.id.tv_time);
        assertEquals(clock(WORK), time.getText().toString());

        tick(90000L);
        assertEquals(clock(90000L), time.getText().toString());
        tick(-5000L);
        assertEquals(clock(0), time.getText().toString());
    }

    /**
     * After recreate, the stored start must be unchanged and the ring just as wide, so a rebuilt
     * screen neither stamps the tomato again nor loses its size.
     */
    @Test
    public void aRecreatedWorkScreenKeepsItsStartAndIsSizedAgain() throws Exception {
        EtTomatoThing thing = thing();
        EtTomato tomato = TomatoShareUtils.createTomato(app(), thing);
        tomato.setTomatoType(1);
        ActivityController<AcTiming> controller = build(AcTiming.MODE_START, thing, tomato).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        long started = stored(tomato).getStartTime();
        int diameter = controller.get().findViewById(R.id.circle_progress).getLayoutParams().width;
        // A second stamp would differ from the first.
        Thread.sleep(5);

        // As on a rotation: the same intent and the saved state.
        controller.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Long.valueOf(started), stored(tomato).getStartTime());
        assertEquals(diameter, controller.get().findViewById(R.id.circle_progress).getLayoutParams().width);
    }

    /**
     * Aborting should store status 2 with a positive end time, clear the stored uuid to an empty
     * string and open the thing's detail screen.
     */
    @Test
    public void abortEndsTheTomatoAndOpensTheThing() {
        EtTomatoThing thing = thing();
        EtTomato tomato = tomato(thing, 1, System.currentTimeMillis() - 60000L, 0L, 0);
        TomatoUuidPrefs.setTomatoUuid(app(), tomato.getUuid());
        AcTiming timing = open(AcTiming.MODE_RESUME, thing, tomato);

        timing.findViewById(R.id.ibt_abort_stop).performClick();

        assertEquals(Integer.valueOf(2), stored(tomato).getStatus());
        assertTrue(stored(tomato).getEndTime() > 0);
        assertEquals("", TomatoUuidPrefs.getTomatoUuid(app()));
        assertEquals(AcThingDetail.class.getName(), shadowOf(timing).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Completing should set status 1 on both the tomato and its thing; the thing is read back
     * through a probe that carries only its uuid.
     */
    @Test
    public void completeFinishesTheTomatoAndTheThing() {
        EtTomatoThing thing = thing();
        EtTomato tomato = tomato(thing, 1, System.currentTimeMillis() - 60000L, 0L, 0);
        AcTiming timing = open(AcTiming.MODE_RESUME, thing, tomato);

        timing.findViewById(R.id.ibt_complish).performClick();

        assertEquals(Integer.valueOf(1), stored(tomato).getStatus());
        EtTomatoThing probe = new EtTomatoThing();
        probe.setUuid(thing.getUuid());
        assertEquals(Integer.valueOf(1), ThingRepository.getInstance(app()).findOne(probe, false, null).getStatus());
        assertEquals(AcThingDetail.class.getName(), shadowOf(timing).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void atTimeUpTheServiceFinishesTheTomatoAndOpensTheCompletedState() throws Exception {
        // The ring is on with no tone of its own, and the host has no default notification sound.
        EtTomatoThing thing = thing();
        // Started a whole work length and a bit ago: the clock has moved past its end.
        final EtTomato tomato = tomato(thing, 1, System.currentTimeMillis() - WORK - 1500L, 0L, 0);
        TomatoUuidPrefs.setTomatoUuid(app(), tomato.getUuid());
        Bundle bundle = new Bundle();
        bundle.putSerializable("net.renretix.tomato.tomato", tomato);
        bundle.putSerializable("net.renretix.tomato.tomato_thing", thing);
        // The tomato and thing arrive as extras; the service's finishing work is waited for rather
        // than assumed to be done when startCommand returns.
        ServiceTomato service = Robolectric.buildService(ServiceTomato.class,
                new Intent(app(), ServiceTomato.class).putExtras(bundle)).create().startCommand(0, 1).get();

        waitFor(() -> Integer.valueOf(1).equals(stored(tomato).getStatus()));
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        // The end is the planned one, start plus WORK, not the moment the service noticed, about
        // 1500 ms later.
        assertEquals(Long.valueOf(tomato.getStartTime() + WORK), stored(tomato).getEndTime());
        assertEquals("", TomatoUuidPrefs.getTomatoUuid(app()));
        Intent completed = shadowOf(app()).getNextStartedActivity();
        assertEquals(AcTiming.class.getName(), completed.getComponent().getClassName());
        assertEquals(AcTiming.MODE_COMPLETED, completed.getIntExtra(AcTiming.EXTRA_ACTION, 0));
    }

    @Test
    public void aRestartedServiceResumesTheStoredTomato() throws Exception {
        EtTomatoThing thing = thing();
        EtTomato tomato = tomato(thing, 1, System.currentTimeMillis() - 60000L, 0L, 0);
        TomatoUuidPrefs.setTomatoUuid(app(), tomato.getUuid());
        // A one-slot array lets the anonymous receiver write the value; it starts at -1 so the
        // wait passes only after a broadcast with a positive remainder.
        final long[] left = {-1};
        LocalBroadcastManager.getInstance(app()).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                left[0] = ServiceTomato.getLeftTime(intent);
            }
        }, new android.content.IntentFilter(ServiceTomato.ACTION_TOMATO_TIMING));

        // No extras are given, so the service has only the uuid in TomatoUuidPrefs to find the
        // tomato.
        ServiceController<ServiceTomato> service =
                Robolectric.buildService(ServiceTomato.class, new Intent(app(), ServiceTomato.class)).create().startCommand(0, 1);

        waitFor(() -> left[0] > 0);
        // Started 60 s ago, about 1,740,000 ms remain; the bound allows up to 1,741,000 for a
        // second of rounding and anything above 1,730,000 for up to 10 s of delay.
        assertTrue(left[0] <= WORK - 60000L + 1000L && left[0] > WORK - 70000L);
        // The notification shows the same remainder, 29 minutes and some seconds.
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        TextView shown = (TextView) shadowOf(notifications).getNotification(10).contentView
                .apply(app(), new FrameLayout(app())).findViewById(R.id.tv_time);
        assertTrue(shown.getText().toString(), shown.getText().toString().matches("2[89]:\\d\\d"));
        service.destroy();
    }

    /**
     * A tomato begun a minute ago should make home finish and reopen timing in resume mode. One
     * begun two hours ago, past WORK plus ten minutes, should instead be stored with status 1,
     * ended at start plus WORK, and its uuid cleared.
     */
    @Test
    public void homeReopensARunningTomatoAndClosesAnExpiredOne() throws Exception {
        EtTomatoThing thing = thing();
        EtTomato running = tomato(thing, 1, System.currentTimeMillis() - 60000L, 0L, 0);
        TomatoUuidPrefs.setTomatoUuid(app(), running.getUuid());
        AcMain main = Robolectric.buildActivity(AcMain.class).setup().get();
        waitFor(() -> main.isFinishing());
        Intent reopened = shadowOf(main).getNextStartedActivity();
        assertEquals(AcTiming.class.getName(), reopened.getComponent().getClassName());
        assertEquals(AcTiming.MODE_RESUME, reopened.getIntExtra(AcTiming.EXTRA_ACTION, 0));

        final EtTomato expired = tomato(thing, 1, System.currentTimeMillis() - 2 * 3600000L, 0L, 0);
        TomatoUuidPrefs.setTomatoUuid(app(), expired.getUuid());
        Robolectric.buildActivity(AcMain.class).setup();
        waitFor(() -> Integer.valueOf(1).equals(stored(expired).getStatus()));
        assertEquals(Long.valueOf(expired.getStartTime() + WORK), stored(expired).getEndTime());
        assertEquals("", TomatoUuidPrefs.getTomatoUuid(app()));
    }

    @Test
    public void theAlarmTheJobAndTheCompanionStartTheTimingService() {
        new ReceiverTomatoAlarm().onReceive(app(), new Intent());
        assertEquals(ServiceTomato.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        Robolectric.buildService(DaemonJobService.class).create().get().onStartJob(null);
        assertEquals(ServiceTomato.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        // RemoteService binds the timing service; losing it while a tomato runs restarts it.
        RemoteService remote = Robolectric.buildService(RemoteService.class).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(remote).getLastForegroundNotification());
        ServiceConnection binding = shadowOf(app()).getBoundServiceConnections().get(0);
        // Any non-empty uuid marks a tomato as running here; clearing started services first means
        // the assertion sees only the restart caused by the disconnection.
        TomatoUuidPrefs.setTomatoUuid(app(), "running");
        shadowOf(app()).clearStartedServices();
        binding.onServiceDisconnected(new ComponentName(app(), ServiceTomato.class));
        assertEquals(ServiceTomato.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Only create runs at first, so the endless ripples can be cleared before start and resume.
     * The ring click should start the next timing screen; the array captures that intent inside
     * the lambda, and its tomato extra gives the type.
     */
    private int nextTypeAfter(EtTomatoThing thing, EtTomato current) throws Exception {
        ActivityController<AcTiming> controller = build(AcTiming.MODE_COMPLETED, thing, current).create();
        final AcTiming timing = controller.get();
        // The completed state's ripples repeat forever, which an idling looper would never leave.
        timing.findViewById(R.id.lc_ripple1).clearAnimation();
        timing.findViewById(R.id.lc_ripple2).clearAnimation();
        controller.start().resume();
        timing.findViewById(R.id.circle_progress).performClick();
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(timing).getNextStartedActivity()) != null);
        return ((EtTomato) next[0].getSerializableExtra(AcTiming.EXTRA_TOMATO)).getTomatoType();
    }

    /**
     * Seven finished tomatoes from 200 minutes ago, 20 minutes each with a minute's gap, leave t
     * 147 minutes on; the last is the fourth finished work and type 3 is expected next, then work
     * after a type 3. The final one ends 190 minutes after the first start, still in the past.
     */
    @Test
    public void theRingChoosesTheNextTomato() throws Exception {
        EtTomatoThing thing = thing();
        long minute = 60000L;
        long t = System.currentTimeMillis() - 200 * minute;
        // Oldest first: work, short rest, work, short rest, work, short rest, work; each begins
        // a minute after the one before ends.
        EtTomato last = null;
        for (int i = 0; i < 7; i++) {
            int type = i % 2 == 0 ? 1 : 2;
            last = tomato(thing, type, t, t + 20 * minute, 1);
            t += 21 * minute;
        }
        assertEquals(3, nextTypeAfter(thing, last));
        assertEquals(1, nextTypeAfter(thing, tomato(thing, 3, t, t + 20 * minute, 1)));

        // A work tomato that was not finished breaks the run: a short rest follows.
        tomato(thing, 1, t + 21 * minute, t + 22 * minute, 2);
        EtTomato after = tomato(thing, 1, t + 23 * minute, t + 43 * minute, 1);
        assertEquals(2, nextTypeAfter(thing, after));
    }

    /**
     * The boundary is WORK plus ten minutes: 39 minutes since start is not expired, 41 minutes is.
     * A tomato with an end time and status 1 is expired though begun a minute ago, and null counts
     * as expired.
     */
    @Test
    public void aTomatoExpiresTenMinutesAfterItsLengthOrOnceEnded() {
        EtTomatoThing thing = thing();
        long now = System.currentTimeMillis();
        assertFalse(TomatoShareUtils.isTomatoExpired(app(), tomato(thing, 1, now - WORK - 9 * 60000L, 0L, 0)));
        assertTrue(TomatoShareUtils.isTomatoExpired(app(), tomato(thing, 1, now - WORK - 11 * 60000L, 0L, 0)));
        assertTrue(TomatoShareUtils.isTomatoExpired(app(), tomato(thing, 1, now - 60000L, now, 1)));
        assertTrue(TomatoShareUtils.isTomatoExpired(app(), null));
    }
}
