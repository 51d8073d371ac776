/*
 * Runs the thing and tomato syncers side by side as a started service and stops once both are
 * done. onStartCommand starts both unless the syncing flag shows a run under way. Each success
 * callback calls finishIfSynced, which waits until both report done, passes a changed-data intent
 * to localBroadcastManager for each syncer that has changes, then calls stopSelf. A failure only
 * logs the step and clears syncing, so a later start command can run both again.
 */
package net.renretix.tomato.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.c.r;
import android.util.Log;

import java.util.ArrayList;

/**
 * 同步服务,同步事件与番茄数据.
 */
public class SyncService extends Service {

    private static final String TAG = "SyncService";

    private ThingSync thingSyncer;
    private TomatoSync tomatoSyncer;
    private ArrayList<BaseSync> syncTasks;

    /**
     * Only the failure callbacks reset this; a successful run ends in stopSelf, and a new instance
     * starts at false.
     */
    private boolean syncing = false;

    private r localBroadcastManager;

    public static final String LOCAL_THING_CHANGED_ACTION = "localdatachangedthing";
    public static final String LOCAL_TOMATO_CHANGED_ACTION = "localdatachangedtomato";

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it works only through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        localBroadcastManager = r.a(this);

        thingSyncer = new ThingSync(this);
        thingSyncer.setSyncListener(thingListener);

        tomatoSyncer = new TomatoSync(this);
        tomatoSyncer.setSyncListener(tomatoListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(!syncing){
            syncing = true;

            thingSyncer.startSync();
            tomatoSyncer.startSync();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private void finishIfSynced(){
        // Both listeners call this, so the first syncer to succeed finds the other not done and
        // returns without acting.
        if(tomatoSyncer.isSyncDone() && thingSyncer.isSyncDone()){
            //发出数据同步完成通知供UI刷新界面,前提是数据更新了
            if(thingSyncer.getChangedCount() > 0){
                Intent i = new Intent(LOCAL_THING_CHANGED_ACTION);
                localBroadcastManager.a(i);
            }

            if(tomatoSyncer.getChangedCount() > 0){
                Intent i = new Intent(LOCAL_TOMATO_CHANGED_ACTION);
                localBroadcastManager.a(i);
            }

            stopSelf();
        }
    }

    private SyncListener thingListener = new SyncListener() {
        @Override
        public void onSyncSuccess(int step) {
            Log.d("ICY", "Sync sucessed:" + step);

            finishIfSynced();
        }

        @Override
        public void onSyncFailed(int step) {
            //同步失败暂不作处理
            Log.d("ICY", "Sync failed at:" + step);

            syncing = false;
        }
    };

    private SyncListener tomatoListener = new SyncListener() {
        @Override
        public void onSyncSuccess(int step) {
            Log.d("ICY", "Sync sucessed:" + step);

            finishIfSynced();
        }

        @Override
        public void onSyncFailed(int step) {
            //同步失败暂不作处理
            Log.d("ICY", "Sync failed at:" + step);

            syncing = false;
        }
    };
}
