/*
 * Runs a configurable list of checks against a location and returns the first non-zero result,
 * with an optional second pass after a delay. The private constructor runs once through the holder
 * class. It binds a handler to the work looper and loads the stored JSON config, which chooses the
 * modules and rewrites DiscernConfig. locate runs every module synchronously, and a result code of
 * 9 makes StageScheduler start all modules and post a timeout on the handler. When the timeout
 * fires, the most recently stored location is checked again, the result goes to the most recently
 * stored listener, and the modules are stopped.
 */
package com.amap.location.sdk.discern;

import com.amap.location.api.define.VALocationResult;
import com.amap.location.api.listener.IVALocationDiscernListener;
import com.amap.location.sdk.check.LocationDiagnosisCheck;
import com.amap.location.sdk.check.NlpPermissionCheck;
import com.amap.location.sdk.discern.checks.AppInstalledDiscern;
import com.amap.location.sdk.discern.checks.RootDiscern;
import com.amap.location.sdk.discern.checks.SelfDiscern;
import com.amap.location.sdk.discern.checks.UidDiscern;
import com.amap.location.sdk.discern.checks.UidPkgDiscern;
import com.amap.location.sdk.distance.WifiDistanceCheck;
import com.amap.location.support.AmapContext;
import com.amap.location.support.app.GlobalStorageSync;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.type.location.Location;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscernManager {


    private AmapLooper looper;
    private AmapHandler handler;
    private boolean configured;
    /**
     * Kept in the order given by the stagy config; that order decides which module's non-zero
     * result wins.
     */
    private List<DiscernModule> modules = new CopyOnWriteArrayList<DiscernModule>();
    private IVALocationDiscernListener listener;
    /**
     * The latest location passed to locate; the timeout task reads this field rather than a value
     * captured per call.
     */
    private Location location;
    private StageScheduler scheduler = new StageScheduler();

    private DiscernManager() {
        looper = AmapContext.getWorkLooper();
        handler = AmapContext.getHandlerThreadManager().createHandler(looper, null);

        // When the config disables the feature, configured is false and every locate answers code
        // -1 with "cloud error".
        configured = loadConfig();
    }

    public static DiscernManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The holder defers building the singleton, and so reading the config, until getInstance is
     * first called; class initialization makes that happen once.
     */
    public static class InstanceHolder {
        private static final DiscernManager INSTANCE = new DiscernManager();
    }

    /**
     * Asks each module in list order and normally stops at the first result with a non-zero code.
     * In test mode every module runs and logs, but the first non-zero result is still the one
     * kept. Any throwable replaces the answer with code 7 and the exception message and is
     * reported upstream. When nothing is found, a freshly constructed result is returned instead
     * of null, so callers can read code directly.
     */
    private VALocationResult discernLocation(Location location) {
        VALocationResult result = null;
        try {
            for (int index = 0; index < modules.size(); index++) {
                DiscernModule module = modules.get(index);
                if (module == null) {
                    continue;
                }
                VALocationResult tmp = module.discern(location);
                // A null result or a code of 0 counts as no finding.
                if (tmp != null && tmp.code != 0) {
                    if (!DiscernConfig.test) {
                        result = tmp;
                        break;
                    }
                    // In test mode the first hit is kept, but the loop continues so later modules
                    // still run and log.
                    if (result == null) {
                        result = tmp;
                    }
                }

                if (DiscernConfig.test) {
                    ALLog.s("VALocationDiscern", "type:" + module.discernType + "," + tmp.toJson().toString());
                }
            }
        } catch (Throwable e) {
            result = new VALocationResult();
            result.code = 7;
            result.msg = e.getMessage();
            UpTunnel.reportBlockData(102143, String.valueOf(e.getMessage()).getBytes());
        }

        return result == null ? new VALocationResult() : result;
    }

    /**
     * Reads the JSON stored under "VALoc". A missing or malformed string becomes an empty object,
     * so every key falls back to its default.
     */
    private boolean loadConfig() {
        String config = GlobalStorageSync.getString("VALoc", "");
        JSONObject obj = null;
        try {
            obj = new JSONObject(config);
        } catch (JSONException e) {
            //ignore
        }

        if (obj == null) {
            obj = new JSONObject();
        }

        // enable defaults to 1, and any other value turns discernment off.
        boolean enable = obj.optInt("enable", 1) == 1;
        if (!enable) {
            ALLog.i("VALocationDiscern", "config error:" + enable);
            return false;
        }
        // stagy is a comma-separated list of module ids, and the default builds all eight modules.
        // For example, "21,31" builds only RootDiscern and then WifiDistanceCheck, and unknown ids
        // are logged and skipped.
        String[] stages = obj.optString("stagy", "11,12,13,14,15,21,29,31").split(",");
        // Cleared first so the list holds only the modules from this config.
        modules.clear();
        for (String stage : stages) {
            DiscernModule module = createModule(stage);
            if (module != null) {
                modules.add(module);
            } else {
                ALLog.i("VALocationDiscern", "config error:" + stage);
            }
        }

        if (modules.size() < 0) {
            ALLog.w("VALocationDiscern", "stagy config in 0");
            return false;
        }

        // apps is a comma-separated list of package names that AppInstalledDiscern looks for.
        String[] apps = obj.optString("apps", "").split(",");
        if (apps != null && apps.length > 0) {
            DiscernConfig.apps = apps;
        }
        // time is the scheduler delay in seconds, and test turns on test mode; each keeps its
        // current value when the key is absent.
        DiscernConfig.time = obj.optInt("time", DiscernConfig.time);
        DiscernConfig.test = obj.optBoolean("test", DiscernConfig.test);

        return true;
    }


    /**
     * Maps a stagy id to a check. The second constructor argument is the code the module reports
     * on a hit and the third is its discernType, so "29" yields code 2 and type 29. An unmatched
     * id returns null.
     */
    private DiscernModule createModule(String type) {
        DiscernModule module = null;
        switch (type) {
            case "11":
                module = new LocationDiagnosisCheck(looper, 1, 11);
                break;
            case "12":
                module = new NlpPermissionCheck(looper, 1, 12);
                break;
            case "13":
                module = new SelfDiscern(looper, 1, 13);
                break;
            case "14":
                module = new UidDiscern(looper, 1, 14);
                break;
            case "15":
                module = new UidPkgDiscern(looper, 1, 15);
                break;
            case "21":
                module = new RootDiscern(looper, 2, 21);
                break;
            case "29":
                module = new AppInstalledDiscern(looper, 2, 29);
                break;
            case "31":
                module = new WifiDistanceCheck(looper, 3, 31);
                break;

        }
        return module;
    }

    /**
     * Cancels any pending timeout and stops the modules without calling the listener; it does
     * nothing when the scheduler is not running.
     */
    public void stop() {
        scheduler.stop();
    }

    /**
     * Returns code -1 when the feature is disabled and -2 for a null location, before any stored
     * state changes. Otherwise it stores the location and listener for the timeout task and
     * returns the synchronous result. A code of 9 also starts the scheduler, whose later answer
     * reaches the listener. Exceptions are logged, and the result built so far is returned.
     */
    public VALocationResult locate(Location location, IVALocationDiscernListener listener) {
        VALocationResult result = new VALocationResult();
        try {
            if (!configured) {
                result.code = -1;
                result.msg = "cloud error";
                return result;
            }
            if (location == null) {
                result.code = -2;
                return result;
            }
            this.location = location;
            this.listener = listener;
            result = discernLocation(location);
            if (result.code == 9) {
                scheduler.start();
            }

        } catch (Exception e) {
            ALLog.e("VALocationDiscern", e);
        }
        return result;
    }

    /**
     * Runs the modules for a bounded window: start activates them and arms one timeout, and stop
     * cancels it and deactivates them. The running flag turns repeated calls into no-ops.
     */
    class StageScheduler {
        boolean running;

        void start() {
            // Another code-9 result while already running neither restarts the modules nor pushes
            // the timeout back.
            if (running) {
                return;
            }

            for (int index = 0; index < modules.size(); index++) {
                DiscernModule module = modules.get(index);
                if (module == null) {
                    continue;
                }

                module.start();
            }

            // Removing before posting keeps at most one timeout pending. The delay is
            // DiscernConfig.time seconds, so the default 3 gives 3000 ms.
            handler.removeCallbacks(timeoutTask);
            handler.postDelayed(timeoutTask, DiscernConfig.time * 1000);
            running = true;
        }

        void stop() {
            if (!running) {
                return;
            }
            handler.removeCallbacks(timeoutTask);
            for (int index = 0; index < modules.size(); index++) {
                DiscernModule module = modules.get(index);
                if (module == null) {
                    continue;
                }

                module.stop();
            }
            running = false;
        }

        /**
         * Runs on the work looper after the delay. With a listener set, it reruns all checks on
         * the stored location and turns a result that is still 9 into 8. It then reports any
         * non-zero result and hands the result to the listener. The scheduler is stopped whether
         * or not a listener was set.
         */
        private Runnable timeoutTask = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    VALocationResult result = discernLocation(location);
                    if (result.code == 9) {
                        result.code = 8;
                    }
                    if (result.code != 0) {
                        UpTunnel.reportEvent(102142, result.toJson().toString().getBytes());
                    }
                    listener.onResult(result);
                }
                stop();
            }
        };
    }


}
