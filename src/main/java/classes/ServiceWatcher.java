/*
 * Runs a polling loop that watches which app is in the foreground and opens the lock screen when a
 * locked app is in front without being unlocked. A static timer fires four times a second, and
 * each tick posts to a handler, which starts a background check task. The task reads the
 * foreground package from usage stats (or from the running task list before API 21) and looks up
 * the app's lock pref and its "unlocked" pref. On a hit, onPostExecute hands the app to Lockscreen
 * and starts it. Unlocked apps sit in a static list where each entry counts polls until
 * updateUnlockedApps or screenLocked returns it to blocked; the prefs read and written through
 * prefloader are the state shared with the lock screen and the app list.
 */
package classes;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.app.lockapp.Lockscreen;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class ServiceWatcher extends Service {
    /**
     * Set to the running instance in startService and cleared in onDestroy, giving other classes a
     * static handle to the service.
     */
    public static ServiceWatcher service;
    /**
     * Static, so it outlives service instances; onDestroy cancels it and replaces it, because a
     * cancelled Timer cannot schedule tasks again.
     */
    private static Timer timer = new Timer();
    public static  List<myAppInfo> curentBlockedApps=new ArrayList<>();
    /**
     * Apps the user has unlocked that are counting polls toward relock; a check adds the
     * foreground app when its unlocked pref is 1 but no entry for it is here yet.
     */
    public static List<myAppInfo> curentUnblockedApps=new ArrayList<>();
    private Context ctx;
    String lastAppOpened="";
    public Boolean userAuth=false;
    public String pActivity="";
    /**
     * Polls per second: the timer period is 1000 / 4 = 250 ms, and the delay pref in seconds is
     * multiplied by this to get a poll count.
     */
    int repeateFactore=4;
    /**
     * Binding is not supported, so the service runs only as a started service.
     */
    public IBinder onBind(Intent arg0)
    {
        return null;
    }

    /**
     * Relocks every tracked unlocked app: returnToBlock writes each app's unlocked pref to 0 and
     * the entry is removed, with i-- so the entry shifted into slot i is not skipped; if
     * returnToBlock throws, that entry stays in the list.
     */
    public void screenLocked(boolean force){

        for (int i=0;i<curentUnblockedApps.size();i++) {
            try {
                curentUnblockedApps.get(i).returnToBlock(this);
                curentUnblockedApps.remove(i);
                i--;
            }catch (Exception e){
                Log.e("screenLocked",e.getMessage());
            }
        }
    }
    public void onCreate()
    {
        super.onCreate();
        ctx=this;

        startService();
    }

    private void startService()
    {
        service=this;
        // The first tick runs at once (delay 0), then every 250 ms at a fixed rate, so a late tick
        // can be followed by catch-up ticks.
        timer.scheduleAtFixedRate(new mainTask(), 0, 1000 / repeateFactore);
    }

    /**
     * Runs on the Timer's own thread, so it only posts an empty message and the check itself is
     * started from the handler's thread.
     */
    private class mainTask extends TimerTask
    {
        public void run()
        {
            checkHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Built without a Looper, so it binds to the thread that constructs the service, the main
     * thread, where AsyncTask.execute must be called; execute runs the tasks one at a time on
     * AsyncTask's serial executor.
     */
    private final Handler checkHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                new checkAppsTask().execute();
            }catch (Exception e){
                Log.e("exception","service watvcher hanler :"+e.getMessage());
            }
        }
    };
    public void onDestroy()
    {
        super.onDestroy();
// Cleared so static callers no longer reach a destroyed service.
service =null;
        // The timer is static: its polling is cancelled here and a fresh timer waits for the next
        // instance.
        timer.cancel();
        timer = new Timer();
        Toast.makeText(this, "Service Stopped ...", Toast.LENGTH_SHORT).show();
    }


    /**
     * An app is locked when the pref stored under its bare package name is 1, the same pref the
     * list switch in appsRecyclerAdapter writes.
     */
    boolean isAppInBlockList(myAppInfo app){
        return  prefloader.LoadPref(app.packageName, this)==1;
    }
    /**
     * Returns the foreground package name on API 21 and up, but the top activity's class name
     * before that; any exception yields an empty string.
     */
    public static String getTopAppName(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String strName = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                strName = getLollipopFGAppPackageName(context);
            } else {
                ActivityManager.RunningTaskInfo mForegroundTaskInfo = mActivityManager.getRunningTasks(1).get(0);
                strName = mForegroundTaskInfo.topActivity.getClassName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strName;
    }
    /**
     * Picks the package with the greatest last timestamp among daily usage stats covering the last
     * 60 seconds, e.g. A at 1000 and B at 2500 gives B; returns empty when nothing qualifies or
     * the query throws.
     */
    private static String getLollipopFGAppPackageName(Context ctx) {
        String strName="";
        try {

            UsageStatsManager usageStatsManager = (UsageStatsManager) ctx.getSystemService("usagestats");
            long milliSecs = 60 * 1000;
            Date date = new Date();
            List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, date.getTime() - milliSecs, date.getTime());

            if (queryUsageStats.size() > 0) {
                Log.i("LPU", "queryUsageStats size: " + queryUsageStats.size());
            }
            long recentTime = 0;

            for (int i = 0; i < queryUsageStats.size(); i++) {
                UsageStats stats = queryUsageStats.get(i);
                Log.i("LPU", "PackageName: " + stats.getPackageName() + " " + stats.getLastTimeStamp());

                // Strictly greater, so on a tie the package listed earlier is kept.
                if (stats.getLastTimeStamp() > recentTime) {
                    recentTime = stats.getLastTimeStamp();

                    strName = stats.getPackageName();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            strName="";
        }
        return strName;
    }
    public static boolean isForeground(Context ctx, String myPackage) {
        return true;
    }
    /**
     * On API 21 and up, queries daily usage stats over the last 1,000,000 ms (about 16.7 minutes)
     * and keys them by last time used in a TreeMap. It returns the package with the latest key,
     * together with that time. Stats sharing a timestamp overwrite each other, so the one queried
     * last wins. It returns null when the query gives nothing. Before API 21 it takes the top
     * task's package and leaves lasttime at 0.
     */
    private myAppInfo retriveNewApp() {

        myAppInfo app = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            UsageStatsManager usm = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            List<UsageStats> applist = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time);

            if (applist != null && applist.size() > 0) {
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                for (UsageStats usageStats : applist) {
                    mySortedMap.put(usageStats.getLastTimeUsed(),
                            usageStats);
                }

                if (mySortedMap != null && !mySortedMap.isEmpty()) {

                    String packageName = mySortedMap.get(
                            mySortedMap.lastKey()).getPackageName();

                    app = new myAppInfo();
                    Log.e("gettingg app", "result is " + packageName);
                    app.packageName = packageName;

                    app.lasttime=mySortedMap.get(mySortedMap.lastKey()).getLastTimeUsed();

                }
            }

        } else {   ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // An empty task list throws here; the catch in doInBackground absorbs it and that tick
            // does nothing.
            ActivityManager.RunningTaskInfo runningTask = manager.getRunningTasks(1).get(0);  // one task

            String packageName = runningTask.topActivity.getPackageName();

            app = new myAppInfo();
            app.packageName = packageName;


        }

        return app;
    }



    boolean isCurentBlocked(String pname){
        return false;
    }
    /**
     * An app counts as unlocked when the pref under its package name plus "unlocked" is 1;
     * returnToBlock writes that pref back to 0.
     */
    boolean isCurentUnblocked(myAppInfo app){
        return  prefloader.LoadPref(app.packageName+"unlocked", this)==1;
    }

    void removeClosedAppsFromUnlocked(){
        for (int i=0;i<ServiceWatcher.curentUnblockedApps.size();i++){
            if(!isForeground(this,ServiceWatcher.curentUnblockedApps.get(i).packageName)){
                Log.e("not forground",ServiceWatcher.curentUnblockedApps.get(i).packageName);
                prefloader.SavePref(ServiceWatcher.curentUnblockedApps.get(i)+"unlocked","0",this);
               ServiceWatcher.curentUnblockedApps.remove(i);
                i--;
            }else{
                Log.e("is forground",ServiceWatcher.curentUnblockedApps.get(i).packageName);
            }
        }
    }
    private class checkAppsTask extends AsyncTask<String, Void, String> {
        // Each check keeps its own app, so a later check can't replace it before onPostExecute.
        myAppInfo m;
        /**
         * Returns "111" only when the foreground app is in the lock list and not unlocked; every
         * other path, including a thrown exception, returns an empty string. Returning early on
         * "111" also skips the relock update at the end for that tick.
         */
        @Override
        protected String doInBackground(String... urls) {
        String activityOnTop="";
            try {
                ActivityManager am = (ActivityManager) ServiceWatcher.this.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                // Empty on API 21 and up when other apps' tasks are hidden; the usage stats below
                // name the app then.
                ActivityManager.RunningTaskInfo runningTask = taskInfo.isEmpty() ? null : taskInfo.get(0);

                 m = retriveNewApp();

                 // Null when usage stats return nothing, as happens when usage access is not
                 // granted; the tick then also skips the relock update.
                 if (m==null)
                     return "";
              activityOnTop =m.packageName;

                 // The launcher package is neither locked nor tracked, but it still falls through
                 // to the relock update.
                 if (m.packageName.equals("com.sec.android.app.launcher")) {


                 }else if (isAppInBlockList(m)) {

                    Log.e("app black list",activityOnTop+"");

                if (!isCurentUnblocked(m)) {

                     if (m != null) {
                         return "111";
                     }else{
                         Toast.makeText(ServiceWatcher.this, "app returned as null", Toast.LENGTH_LONG).show();
                     }
                 }else{
                     // For an already unlocked app, a tracked entry has its poll count reset to 0,
                     // so the relock countdown restarts on every tick the app is in front; an
                     // untracked one is added and starts counting.
                     myAppInfo app  = getAppFromUnlockededList(activityOnTop);
                     if(app!=null){
                         app.currentCheck=0;
                         Log.e("already unblocked",app.currentCheck+"/"+activityOnTop);
                     }else{
                         curentUnblockedApps.add(m);
                         Log.e("cant find on list",activityOnTop);
                     }
                 }
             } else {
                     Log.e("not black list", activityOnTop + "");
                 }
                    // The "relock" pref picks the limit. With 2, updateUnlockedApps(0) uses the
                    // delay pref. With 0, the limit is 3 polls: the count reset to 0 and
                    // incremented to 1 while the app is in front reaches 4 > 3 on the fourth tick
                    // after it leaves, about one second. Any other value skips counting.
                    int locktype=prefloader.LoadPref("relock",ServiceWatcher.this);
                        if (locktype==2)
                            updateUnlockedApps(0);
                        else if(locktype==0)
                            updateUnlockedApps(3);//default value

            }catch (Exception e){
                Log.e("serviceWatcher","oback execute "+e.getMessage());
            }

            return "";
        }
        @Override
        protected void onPostExecute(String result) {
            // m was set in doInBackground and is read here on the main thread after that method
            // has returned.
            if (result.equals("111")) {
                try {
                    Lockscreen.lockedApp=m;
                    // The locked app is passed to Lockscreen both through its static field and
                    // through the "apptoLock" pref.
                    prefloader.SavePrefString("apptoLock",m.packageName,ServiceWatcher.this);
                   Intent i=new Intent(ServiceWatcher.this,Lockscreen.class);
                   Lockscreen.type=2;
                   // Needed because the activity is started from a service context, which has no
                   // task of its own.
                   i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                   startActivity(i);
                }catch (Exception e){
                    Log.e("serviceWatcher","onPostExecute "+e.getMessage());
                }
            }
        }
    }

    /**
     * pollLimit is a count of polls; 0 means use the "delay" pref in seconds. For example, the
     * default 300 s becomes 300 * 4 = 1200 polls. An app is relocked once its count passes the
     * limit or its unlocked pref is 0.
     */
    public void updateUnlockedApps(int pollLimit){

                    int delay = prefloader.LoadPref("delay", ServiceWatcher.this);
                    if (delay==0) delay=300;
                    delay=delay*repeateFactore;
                    // A nonzero pollLimit replaces the pref-derived value; e.g. a delay pref of 0
                    // becomes 300 * 4 = 1200 polls, but pollLimit 3 overrides it.
                    if (pollLimit!=0) delay=pollLimit;
                    for (int i = 0; i < curentUnblockedApps.size(); i++) {
                        try {
                            // Incremented before the comparison, so with a limit of 1200 an entry
                            // relocks on its 1201st poll.
                            curentUnblockedApps.get(i).currentCheck++;
                            if (curentUnblockedApps.get(i).currentCheck > delay
                                    ||
                            prefloader.LoadPref(curentUnblockedApps.get(i).packageName+"unlocked", ServiceWatcher.this)==0
                            ) {
                                curentUnblockedApps.get(i).returnToBlock(ServiceWatcher.this);
                                curentUnblockedApps.remove(i);
                                // i-- keeps the entry shifted into slot i from being skipped; an
                                // exception from one entry is swallowed and that entry stays.
                                i--;
                            }
                        } catch (Exception e) {

                        }
            }
    }


    /**
     * Linear scan returning the first tracked entry whose package name matches; a null argument,
     * null entries or null names, and no match all give null.
     */
    public myAppInfo getAppFromUnlockededList(String packageName){

        if(packageName==null)return  null;

        for (int i=0;i<curentUnblockedApps.size();i++){

            myAppInfo a=curentUnblockedApps.get(i);
            if (a==null) continue;
           if (a.packageName==null) continue;
            try {
                if (a.packageName.equals(packageName)) return curentUnblockedApps.get(i);
            }catch (Exception e){
                Log.e("getAppFromUnlkdedList","exception "+a.packageName+"////"+e.getMessage());
            }
        }
return  null;
    }

    /**
     * START_STICKY has the system recreate the service after it is killed, and onCreate then
     * starts polling again.
     */
    public int onStartCommand(Intent intent,int flags,int startId)
    {
        return START_STICKY;
    }
}
