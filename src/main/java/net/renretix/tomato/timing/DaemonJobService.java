/*
 * Job that checks, each time it runs, whether ServiceTomato is among the running services and
 * resumes it if not. onStartJob does all its work before returning false, so the job ends at once,
 * and onStopJob asks for no reschedule.
 */
package net.renretix.tomato.timing;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import me.renrofen.libutil.LogUtil;

@TargetApi(21)
public class DaemonJobService extends JobService {

    public boolean isServiceRunning(Context c, String serviceClassName) {
        final ActivityManager activityManager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 1024 running services are returned. The match is on the full class name, so
        // callers pass Class.getName().
        final List<ActivityManager.RunningServiceInfo> services = activityManager
                .getRunningServices(1024);

        if (services.size() <= 0) {
            return false;
        }
        boolean isRunning = false;
        for (int i = 0; i < services.size(); i++) {
            if (services.get(i)
                    .service
                    .getClassName()
                    .equals(serviceClassName)) {
                LogUtil.log("--------equal and break");
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.log("----JobService destroyrd");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed after being started
        // with startService.
        return START_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        LogUtil.log("----JobService start");
        if (!isServiceRunning(this, ServiceTomato.class.getName())) {
            LogUtil.log("----JobService start timing service");
            ServiceTomato.resume(this);
        } else {
            LogUtil.log("----JobService servicetomato is running");
        }

        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        LogUtil.log("----JobService stop");
        return false;
    }
}
