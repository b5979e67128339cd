/*
 * Keeps process-wide app state in static fields: foreground, scene, the iod pair, navigation,
 * process role and the latest location results. sendCommand updates the matching field first and
 * then notifies the listeners whose action mask covers the change. It does this through a handler
 * on the work looper once one exists, and otherwise directly on the calling thread. Location
 * results are only stored by setters and read back by getters, and none of them triggers a
 * listener.
 */
package com.amap.location.support.app;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.LocalSemantic;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.OnHandleMessage;
import com.amap.location.support.util.TextUtils;
import com.amap.location.type.location.LocationMatch;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class MessageCenter {
    private static final String TAG = "AppStatHelper";

    private static volatile boolean sOnForeground = true;
    /**
     * Stays -1 until the first loc_scene command; iod and its confidence start at -1 the same way.
     */
    private static volatile int sScene = -1;

    /**
     * Counts loc_scene commands, so repeating the same scene still gives a new getSceneSerialNum;
     * e.g. scene 3 sent twice reads "3_2".
     */
    private static int sSceneSerialNum = 0;
    private static volatile int sIod = -1;
    private static volatile int sIodConfidence = -1;


    private static volatile boolean sOnNavi = false;

    private static volatile long sMainProcessLastActiveTime = 0;
    /**
     * Also read by GlobalStorageSync to pick its store file, so set it before that class is first
     * used.
     */
    private static boolean sMainProcess = false;

    private static AmapLocation sLastLocation;
    private static AmapLocation sLastLocationGnss;
    private static LocationMatch sLastLocationMatch;
    private static List<LocationMatch> sLastLocationMatchList = new CopyOnWriteArrayList<>();
    private static LocalSemantic sLastLocalSemantic;

    /**
     * Copy-on-write set: listeners may add or remove themselves during onChange without disturbing
     * the loop.
     */
    private static Set<MessageCenterListener> sStatListeners = new CopyOnWriteArraySet<>();

    private static AmapHandler sHandler;

    public static int getScene() {
        return sScene;
    }

    public static String getSceneSerialNum() {
        return sScene + "_" + sSceneSerialNum;
    }

    public static int getIod() {
        return sIod;
    }

    public static int getIodConfidence() {
        return sIodConfidence;
    }

    public static boolean onForeground() {
        return sOnForeground;
    }

    public static boolean onNavi() {
        return sOnNavi;
    }

    public static boolean onDriveNavi() {
        if (getScene() == 5) {
            return true;
        }
        return false;
    }

    /**
     * "#" alone matches any scene, while "#3#5#" matches scene 5 because it contains "#5#"; an
     * empty flag matches nothing.
     */
    public static boolean matchTargetScene(String sceneFlag) {
        if (TextUtils.isEmpty(sceneFlag)) {
            return false;
        }
        if ("#".equals(sceneFlag)) {
            return true;
        }
        return sceneFlag.contains("#" + getScene() + "#");
    }


    public static long getMainProcessLastActiveTime() {
        return sMainProcessLastActiveTime;
    }

    public static void setMainProcessLastActiveTime(long mainProcessLastActiveTime) {
        sMainProcessLastActiveTime = mainProcessLastActiveTime;
    }

    /**
     * cmd must be non-null, since a switch on a null String throws NullPointerException. Fields
     * change before any listener is told, and an unknown command notifies no one.
     */
    public static void sendCommand(String cmd, int intValue, int confidence, String address) {
        int action = 0;
        switch (cmd) {
            case "cmdappstatus":
                sOnForeground = intValue == 1;
                action = MessageCenterListener.APP_STATE_CHANGE_ACTION;
                break;
            case "loc_scene":
                sScene = intValue;
                sSceneSerialNum++;
                action = MessageCenterListener.SCENE_STATE_CHANGE_ACTION;
                break;
            // cmdappexit and adcode change no field here; they only notify listeners.
            case "cmdappexit":
                action = MessageCenterListener.APP_EXIT_CHANGE_ACTION;
                break;
            case "cmdappiod": {
                sIod = intValue;
                sIodConfidence = confidence;
                action = MessageCenterListener.IOD_CHANGE_ACTION;
            }
            break;
            case "cmdnavi":
                sOnNavi = intValue > 0;
                action = MessageCenterListener.NAVI_STATE_CHANGE_ACTION;
                break;
            case "adcode": {
                action = MessageCenterListener.ADCODE_CHANGE_ACTION;
            }
            break;

        }
        if (action == 0) {
            return;
        }
        // The handler is built once, on the first command after a work looper exists; commands
        // before that notify listeners synchronously on the caller's thread.
        if (sHandler == null && AmapContext.getWorkLooper() != null) {
            sHandler = AmapContext.getHandlerThreadManager().createHandler(AmapContext.getWorkLooper(), new OnHandleMessage() {
                @Override
                public void handleMessage(int what, int arg1, int arg2, Object obj) {
                    onChange(what);
                }
            });
        }
        if (sHandler != null) {
            // The action travels as the message's what; the callback above reads only what, so
            // intValue, confidence and address reach no listener.
            sHandler.sendMessage(action, intValue, confidence, address);
        } else {
            onChange(action);
        }
    }

    private static void onChange(int action) {
        // A listener is called only when its mask holds every bit of action: mask 18 (IOD 16 plus
        // SCENE 2) gets action 16, since 18 & 16 == 16, but not action 1.
        for (MessageCenterListener listener : sStatListeners) {
            if (listener != null
                    && (listener.getAction() & action) == action) {
                listener.onChange(action);
            }
        }
    }

    public static void addStatListener(MessageCenterListener msgCenterListener) {
        if (msgCenterListener == null) {
            return;
        }
        sStatListeners.add(msgCenterListener);
    }

    public static void removeStatListener(MessageCenterListener msgCenterListener) {
        if (msgCenterListener == null) {
            return;
        }
        sStatListeners.remove(msgCenterListener);
    }

    public static boolean isMainProcess() {
        return sMainProcess;
    }

    public static void setMainProcess(boolean mainProcess) {
        sMainProcess = mainProcess;
    }

    public static AmapLocation getLastLocation() {
        return sLastLocation;
    }

    public static void setLastLocation(AmapLocation amapLocation) {
        MessageCenter.sLastLocation = amapLocation;
    }

    public static AmapLocation getLastLocationGnss() {
        return sLastLocationGnss;
    }

    public static void setLastLocationGnss(AmapLocation amapLocationGnss) {
        MessageCenter.sLastLocationGnss = amapLocationGnss;
    }

    public static LocationMatch getLastLocationMatch() {
        return sLastLocationMatch;
    }

    /**
     * 保存最近的定位结果位置匹配信息，最多保留5个
     *
     * @param locationMatch 最新的位置匹配结果
     */
    public static void setLastLocationMatch(LocationMatch locationMatch) {
        sLastLocationMatch = locationMatch;


        // With five entries held, a sixth call removes index 0, the oldest, then appends, so the
        // list keeps the newest five in arrival order.
        if (sLastLocationMatchList.size() >= 5) {
            //保持5个结构就够了
            sLastLocationMatchList.remove(0);
        }
        sLastLocationMatchList.add(locationMatch);

    }

    public static List<LocationMatch> getLastLocationMatchList() {
        return sLastLocationMatchList;
    }

    public static void setLastLocalSemantic(LocalSemantic localSemantic) {
        sLastLocalSemantic = localSemantic;
    }

    public static LocalSemantic getLastLocalSemantic() {
        if (sLastLocalSemantic != null
                && AmapContext.getPlatformStatus().getCurrentTimeMillis() - sLastLocalSemantic.updateTime < 3000) {
            return sLastLocalSemantic;
        }
        return null;
    }
}
