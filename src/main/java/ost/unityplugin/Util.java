/*
 * Bridges a Unity game to Android through static helpers: it forwards messages to a Unity object,
 * posts notifications, and shows loading indicators, toasts and button popups on the UI thread. It
 * also schedules exact alarms and checks connectivity, storage space, foreground state and
 * permissions. Init must run first, because most helpers without a Context parameter read the
 * stored Activity or Unity object name. Scheduled alarms are mirrored in the "ScheduleLocalAccess"
 * preferences file as a comma-separated id list plus one JSON AlarmData per id. Save, Get, Remove
 * and CancelAll keep that list in step with AlarmManager. Caller ids are offset by 1000 for alarms
 * and by 2000 for immediate notifications before they become request codes.
 */
package ost.unityplugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.EnvironmentCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

public class Util {

    // ALARM 
    public static final String LOCAL_ALARAM_ACCESS = "ScheduleLocalAccess";
    /**
     * Key holding the comma-separated list of stored alarm ids, for example "1003,1007"; every
     * other key in that preferences file is one id mapped to its JSON.
     */
    public static final String LOCAL_ALARAM_ACCESS_KEY_ID = "ScheduleLocalAccessID";
    /**
     * Added to a caller's alarm id, so caller id 3 becomes 1003 as the PendingIntent request code
     * and as the preferences key.
     */
    public static final int DEFAULT_ALARM_REQUEST = 1000;
    /**
     * Added to immediate-notification ids, so caller id 3 is posted as 2003; the alarm and notice
     * ranges stay apart only while caller ids are below 1000.
     */
    public static final int DEFAULT_NOTICE_REQUEST = 2000;

    /**
     * Set by Init. Every method without a Context parameter, except UnitySendMsg and DebugLog,
     * dereferences it, so calling them before Init throws NullPointerException.
     */
    private static Activity mActivity = null;

    /**
     * Non-null while an indicator is showing; it is read and written only inside runOnUiThread
     * tasks, so at most one exists.
     */
    private static Dialog mIndicator = null;      // 인디케이터
    /**
     * Follows the same single-instance rule: a ShowDialog while a popup is up is ignored until
     * HideDialog clears this field.
     */
    private static DialogPopup mAlertDialog = null;   // 메시지 박스

    /**
     * GameObject name used as the receiver of every UnitySendMsg; it is null until Init.
     */
    private static String mUnityObj = null;

    // 초기화
    public static void Init(Activity _activity, String _unityObj) {
        // A second Init replaces both values; UI tasks already posted keep the Activity they
        // captured.
        mActivity = _activity;
        mUnityObj = _unityObj;
    }

    // 유니티 호출
    public static void UnitySendMsg(String _method, String _msg) {
        // Unity calls the method named _method on the object named mUnityObj, passing _msg as its
        // single string argument.
        UnityPlayer.UnitySendMessage(mUnityObj, _method, _msg);
    }

    // 로그출력
    public static void DebugLog(String _msg) {
        Log.i("NativeUtil", "========== " + _msg);
    }

    // 노티 출력
    public static void SetNotification(String _channelID, String _channelName, int _id, String _icon, String _title, String _msg) {
        // The 2000 offset is applied only here; the Context overload posts with _id exactly as
        // given.
        SetNotification(mActivity, _channelID, _channelName, (_id + DEFAULT_NOTICE_REQUEST), _icon, _title, _msg);
    }

    // 노티 출력
    public static void SetNotification(Context _context, String _channelID, String _channelName, int _id, String _icon, String _title, String _msg) {
        NotificationManager mNotificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8.0. Creating a channel whose id already exists does
        // not add a second one and can update its name, so this is repeated on every post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(_channelID, _channelName, importance);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        // A null or empty icon name falls back to the drawable "app_icon"; a name that matches no
        // drawable makes getIdentifier return 0.
        String strIcon = _icon;
        if (_icon == null)
            strIcon = "app_icon";
        else if (_icon.isEmpty())
            strIcon = "app_icon";

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(_context, _channelID)
                        .setSmallIcon(_context.getResources().getIdentifier(strIcon, "drawable", _context.getPackageName()))
                        .setContentTitle(_title)
                        .setContentText(_msg)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setTicker(_msg);

        // Tapping the notification starts NotiResult in a fresh task, clearing any existing one,
        // with the posted id in extra "ID".
        Intent resultIntent = new Intent(_context, NotiResult.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        resultIntent.putExtra("ID", _id);
        // Using _id as the request code gives each id its own PendingIntent; FLAG_UPDATE_CURRENT
        // refreshes the extras of an earlier one with the same id.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(_context, _id, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        // Posting again with the same id replaces the shown notification instead of adding
        // another.
        mNotificationManager.notify(_id, mBuilder.build());
    }

    // 로딩바 출력
    public static void StartActivityIndicator() {
        // mIndicator is checked and set only on the UI thread, where Stop also runs, so quick
        // calls keep their order and never create two indicators.
        final Activity activity = mActivity;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // If an indicator is already up, this request is dropped, even when the earlier
                // one was of the other kind.
                if (mIndicator == null)
                    mIndicator = new CircleIndicator(activity);
            }
        });
    }

    // 로딩바 안에 메세지 추가 출력
    public static void StartActivityIndicator(final String _msg) {
        final Activity activity = mActivity;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // A message indicator requested while a plain one shows is ignored; call Stop
                // first to switch, since both share mIndicator.
                if (mIndicator == null)
                    mIndicator = new MsgIndicator(activity, _msg);
            }
        });
    }

    // 로딩바 삭제
    public static void StopActivityIndicator() {
        // Runs after any Start posted before it, so that indicator is dismissed too.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (mIndicator != null)
                    mIndicator.dismiss();
                // Clearing outside the null check keeps Stop harmless when nothing is showing.
                mIndicator = null;
            }
        });
    }

    // 토스트 메세지 출력
    public static void ShowToast(final String _msg) {
        final Activity activity = mActivity;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Uses the Activity captured when ShowToast was called, not whatever mActivity
                // holds when the task runs.
                Toast.makeText(activity, _msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 버튼 메세지 출력
    public static void ShowDialog(final String _title, final String _msg, final String _left, final String _center, final String _right) {
        final Activity activity = mActivity;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (mAlertDialog == null)
                    mAlertDialog = new DialogPopup(activity, _title, _msg, _left, _center, _right);
            }
        });
    }

    // 버튼 메세지 삭제
    public static void HideDialog() {
        // Runs on the UI thread after any ShowDialog posted before it, so that popup is closed.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (mAlertDialog != null)
                    mAlertDialog.Destroy();
                mAlertDialog = null;
            }
        });
    }

    // Alarm
    // 알람시간설정
    public static void ScheduleLocalNotification(String _channelID, String _channelName, int _id, String _icon, String _title, String _msg, int _year, int _month, int _day, int _hour, int _min, int _sec, int _interval, boolean _repeat) {
        // Calendar.getInstance starts from the current local time, so milliseconds are zeroed
        // explicitly; the other fields are overwritten by the next set.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        // Calendar months are zero-based, hence _month - 1. For example, (month 1, day 15, 9, 30,
        // 0) gives 09:30:00.000 on 15 January in the device time zone. Because the default
        // Calendar is lenient, day 32 of month 1 rolls over to 1 February.
        calendar.set(_year, _month - 1, _day, _hour, _min, _sec);
        // Applies the 1000 offset and converts the date into epoch milliseconds for the Context
        // overload.
        ScheduleLocalNotification(mActivity, _channelID, _channelName, (_id + DEFAULT_ALARM_REQUEST), _icon, _title, _msg, calendar.getTimeInMillis(), _interval, _repeat);
    }

    // 알람시간설정
    public static void ScheduleLocalNotification(Context _context, String _channelID, String _channelName, int _id, String _icon, String _title, String _msg, long _time, int _interval, boolean _repeat) {
        // 기존의 알람을 취소해준다.
        CancelScheduleLocalNotification(_context, _id);

        // 알람 수신자 등록
        ComponentName receiver = new ComponentName(_context, AlarmReceiver.class);
        // Forces AlarmReceiver into the enabled state whatever its manifest default, and
        // DONT_KILL_APP stops the change from killing this app's process.
        PackageManager pm = _context.getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        // 알람설정
        AlarmManager alarmMgr = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(_context, AlarmReceiver.class);

        // Every argument is copied into extras whose keys match the AlarmData field names;
        // TARGET_TIME_MILLS carries the fire time.
        intent.putExtra("CHANNEL_ID", _channelID);
        intent.putExtra("CHANNEL_NAME", _channelName);
        intent.putExtra("ID", _id);
        intent.putExtra("ICON", _icon);
        intent.putExtra("TITLE", _title);
        intent.putExtra("MSG", _msg);
        intent.putExtra("INTERVAL", _interval);
        intent.putExtra("REPEAT", _repeat);
        intent.putExtra("TARGET_TIME_MILLS", _time);

        // The component plus the request code _id identify this alarm. Extras are ignored when
        // PendingIntents are matched, so the extra-less intent in Cancel finds it.
        PendingIntent pIntent = PendingIntent.getBroadcast(_context, _id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Wake-up alarms on wall-clock time use the strongest exact form each API level offers:
        // Doze-exempt from 23, exact from 19 and plain set before. _interval and _repeat are only
        // stored; the alarm set here is one-shot.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, _time, pIntent);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, _time, pIntent);
        else
            alarmMgr.set(AlarmManager.RTC_WAKEUP, _time, pIntent);

        // 정보를 저장해 놓는다.
        SaveScheduleLocalData(_context, _channelID, _channelName, _id, _icon, _title, _msg, _time, _interval, _repeat);
    }

    // 알람취소
    public static void CancelScheduleLocalNotification(int _id) {
        // Adds the same 1000 offset as scheduling, so callers pass the id they scheduled with.
        // Unlike the Context overload, this also drops the stored data.
        CancelScheduleLocalNotification(mActivity, (_id + DEFAULT_ALARM_REQUEST));
        RemoveScheduleLocalData(mActivity, (_id + DEFAULT_ALARM_REQUEST));
    }

    // 알람취소
    public static void CancelScheduleLocalNotificationAll() {
        // 알람을 취소한다.
        AlarmData[] alarm_list = GetScheduleLocalDataAll(mActivity);
        if (alarm_list != null) {
            for (int i = 0; i < alarm_list.length; i++) {
                if (alarm_list[i] != null)
                    CancelScheduleLocalNotification(mActivity, alarm_list[i].ID);
            }
        }

        // 데이터를 삭제한다.
        RemoveAllPreferences(mActivity, LOCAL_ALARAM_ACCESS);
    }

    // 알람취소
    public static void CancelScheduleLocalNotification(Context _context, int _id) {
        AlarmManager alarmMgr = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(_context, AlarmReceiver.class);
        // With FLAG_UPDATE_CURRENT, getBroadcast creates a matching PendingIntent even if no alarm
        // was ever set, so cancelling an unknown id simply does nothing.
        PendingIntent pIntent = PendingIntent.getBroadcast(_context, _id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (pIntent != null) {
            alarmMgr.cancel(pIntent);
            // Cancels the PendingIntent token itself as well, not only the alarm that uses it.
            pIntent.cancel();
        }
    }

    // 알람정보 저장
    public static void SaveScheduleLocalData(Context _context, String _channelID, String _channelName, int _id, String _icon, String _title, String _msg, long _targetTimeMills, int _interval, boolean _repeat) {
        // Used both as the preferences key and as the list entry, for example "1003".
        String ID = "" + _id;

        // 전체 아이디 등록한다.
        String save_ids = GetPreferences(_context, LOCAL_ALARAM_ACCESS, LOCAL_ALARAM_ACCESS_KEY_ID);
        // An empty list (the default from GetPreferences) starts with this id; otherwise the id is
        // appended only when absent. Thus "1003" plus 1007 gives "1003,1007", and saving 1003
        // again leaves the list as it is.
        if (!save_ids.isEmpty()) {
            boolean isExist = false;

            String[] str_ids = save_ids.split(",");
            for (int i = 0; i < str_ids.length; i++) {
                if (str_ids[i].equals(ID)) {
                    isExist = true;
                    break;
                }
            }

            if (!isExist) {
                save_ids = save_ids.concat("," + ID);
                SavePreferences(_context, LOCAL_ALARAM_ACCESS, LOCAL_ALARAM_ACCESS_KEY_ID, save_ids);
            }
        } else {
            save_ids = ID;
            SavePreferences(_context, LOCAL_ALARAM_ACCESS, LOCAL_ALARAM_ACCESS_KEY_ID, save_ids);
        }

        // 저장한다.
        AlarmData data = new AlarmData();
        data.CHANNEL_ID = _channelID;
        data.CHANNEL_NAME = _channelName;
        data.ID = _id;
        data.ICON = _icon;
        data.TITLE = _title;
        data.MSG = _msg;
        data.INTERVAL = _interval;
        data.REPEAT = _repeat;
        data.TARGET_TIME_MILLS = _targetTimeMills;

        Gson gson = new Gson();
        String json = gson.toJson(data);
        // Stored under the id key, overwriting any earlier entry for the same id.
        SavePreferences(_context, LOCAL_ALARAM_ACCESS, ID, json);
    }

    // 알람 정보 가져온다.
    public static AlarmData GetScheduleLocalData(Context _context, int _id) {
        String ID = "" + _id;
        String json = GetPreferences(_context, LOCAL_ALARAM_ACCESS, ID);
        // A missing key yields "" and returns null; malformed JSON is swallowed and also returns
        // null.
        if (!json.isEmpty()) {
            AlarmData data = null;
            try {
                Gson gson = new Gson();
                data = gson.fromJson(json, AlarmData.class);
            } catch (JsonSyntaxException e) {
            }
            return data;
        }
        return null;
    }

    // 알람 정보 전체를 가져온다.
    public static AlarmData[] GetScheduleLocalDataAll(Context _context) {
        // 전체 아이디를 가져온다.
        String save_ids = GetPreferences(_context, LOCAL_ALARAM_ACCESS, LOCAL_ALARAM_ACCESS_KEY_ID);
        if (!save_ids.isEmpty()) {
            String[] str_ids = save_ids.split(",");
            // The array is parallel to the id list, in the same order, with null where an id has
            // no readable data.
            AlarmData[] datas = new AlarmData[str_ids.length];
            for (int i = 0; i < str_ids.length; i++) {
                datas[i] = GetScheduleLocalData(_context, Integer.parseInt(str_ids[i]));
            }
            return datas;
        }

        return null;
    }

    // 알람 정보 삭제한다.
    public static void RemoveScheduleLocalData(Context _context, int _id) {
        String ID = "" + _id;

        // 전체 아이디 등록에서 제거한다.
        String save_ids = GetPreferences(_context, LOCAL_ALARAM_ACCESS, LOCAL_ALARAM_ACCESS_KEY_ID);
        if (!save_ids.isEmpty()) {
            boolean isExist = false;
            String str_temp = "";

            // Rebuilds the list without the matching id: "1003,1007,1010" minus 1007 becomes
            // "1003,1010". Removing the only id stores "", which the readers treat as an empty
            // list.
            String[] str_ids = save_ids.split(",");
            for (int i = 0; i < str_ids.length; i++) {
                if (str_ids[i].equals(ID))
                    isExist = true;
                else {
                    if (str_temp.isEmpty()) {
                        str_temp = str_ids[i];
                    } else {
                        str_temp = str_temp.concat("," + str_ids[i]);
                    }
                }
            }

            // Nothing is written when the id is not in the list, so the JSON entry is kept in that
            // case.
            if (isExist) {
                SavePreferences(_context, LOCAL_ALARAM_ACCESS, LOCAL_ALARAM_ACCESS_KEY_ID, str_temp);
                RemovePreferences(_context, LOCAL_ALARAM_ACCESS, ID);
            }
        }
    }

    // SharedPreferences
    public static String GetPreferences(Context _context, String _name, String _key) {
        SharedPreferences pref = _context.getSharedPreferences(_name, Context.MODE_PRIVATE);
        // The "" default means callers test isEmpty rather than null.
        return pref.getString(_key, "");
    }

    public static void SavePreferences(Context _context, String _name, String _key, String _value) {
        SharedPreferences pref = _context.getSharedPreferences(_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(_key, _value);
        // commit writes synchronously, so a following read or an exit of the process sees the
        // change.
        editor.commit();
    }

    public static void RemovePreferences(Context _context, String _name, String _key) {
        SharedPreferences pref = _context.getSharedPreferences(_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(_key);
        editor.commit();
    }

    public static void RemoveAllPreferences(Context _context, String _name) {
        SharedPreferences pref = _context.getSharedPreferences(_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }

    // 인터넷 연결확인
    public static boolean IsInternetConnected() {
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // No active network gives null, which is reported as not connected.
        return ni == null ? false : ni.isConnected();
    }

    // 저장공간 정보
    private static StatFs GetStats(boolean _external) {
        String path = _external ? GetExternalPath() : GetInternalPath();
        // No external storage gives null, which the space getters below read as 0.
        return path.isEmpty() ? null : new StatFs(path);
    }

    private static long GetTotalSpace(StatFs _statFs) {
        if (_statFs == null)
            return 0;
        // Bytes equal block count times block size. Before API 18 both ints are widened first:
        // 4,000,000 blocks of 4096 bytes is 16,384,000,000, which is beyond int range.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? (_statFs.getBlockCountLong() * _statFs.getBlockSizeLong()) : ((long) _statFs.getBlockCount() * (long) _statFs.getBlockSize());
    }

    private static long GetFreeSpace(StatFs _statFs) {
        if (_statFs == null)
            return 0;
        // Counts only blocks available to applications, so the result can be below the raw free
        // space.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? (_statFs.getAvailableBlocksLong() * _statFs.getBlockSizeLong()) : ((long) _statFs.getAvailableBlocks() * (long) _statFs.getBlockSize());
    }

    /**
     * true measures the external files path and false the internal one; the result is in bytes,
     * and 0 when there is no external path.
     */
    public static long GetTotalSpace(boolean _external) {
        return GetTotalSpace(GetStats(_external));
    }

    public static long GetFreeSpace(boolean _external) {
        return GetFreeSpace(GetStats(_external));
    }

    public static String GetStrReferrer() {
        // Reads key "referrer" from the preferences file "referrer", returning "" when nothing is
        // stored there.
        return GetPreferences(mActivity, "referrer", "referrer");
    }

    public static String GetInternalPath() {
        return mActivity.getFilesDir().getAbsolutePath();
    }

    public static String GetExternalPath() {
        // Entry 0 is primary external storage and later entries are secondary volumes; null
        // entries for unavailable volumes are skipped, and the first mounted one wins.
        File[] roots = ContextCompat.getExternalFilesDirs(mActivity, null);
        if (roots != null) {
            for (File root : roots) {
                if ((root != null) && (Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(root)))) {
                    return root.getAbsolutePath();
                }
            }
        }

        // If no mounted external directory is found, this falls back to the primary external files
        // dir, or "" when shared storage is unavailable.
        File primary = mActivity.getExternalFilesDir(null);
        return (primary != null) ? primary.getAbsolutePath() : "";
    }

    public static String GetSDCardPath() {
        String path = "";
        File externalStorageRoot = null;

        // Collect all external storage directories available
        File[] roots = ContextCompat.getExternalFilesDirs(mActivity, null);
        if (Environment.isExternalStorageEmulated())
            // If this is true, the primary external files dir is emulated storage and is skipped below
            externalStorageRoot = mActivity.getExternalFilesDir(null);

        if (roots != null) {
            for (File root : roots) {
                // With emulated primary storage and a mounted card, roots holds the primary and
                // then the card, so the card path is returned. Without emulation nothing is
                // excluded, so a mounted primary can be returned.
                if ((root != null) && (externalStorageRoot == null || !root.equals(externalStorageRoot))) {
                    if (Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(root))) {
                        return root.getAbsolutePath();
                    }
                }
            }
        }
        // Stays "" when no qualifying mounted volume is found.
        return path;
    }

    public static long GetSDCardFreeSpace() {
        long size = 0;
        String root = GetSDCardPath();

        // An empty path means no card, so the size stays 0.
        if (root != null && !root.isEmpty()) {
            StatFs statFs = new StatFs(root);
            size = GetFreeSpace(statFs);
        }
        return size;
    }

    // 앱 포그라운드 체크
    public static boolean IsForegroundApp(Context _context, String _packageName) {
        boolean ret = false;

        ActivityManager activityManager = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                // Only the top task is requested; an empty list makes get(0) throw, which the
                // catch turns into false.
                List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
                if (taskInfo != null) {
                    ComponentName componentInfo = taskInfo.get(0).topActivity;
                    if (componentInfo != null && componentInfo.getPackageName().equals(_packageName)) {
                        ret = true;
                    }
                }
            } catch (Exception e) {
            }
        } else {
            try {
                // processState is read by reflection; value 2 means the top process
                Field processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");

                // A match needs a process named exactly _packageName that is foreground with
                // reason REASON_UNKNOWN; any reflection or access failure leaves the result false.
                List<ActivityManager.RunningAppProcessInfo> runningList = activityManager.getRunningAppProcesses();
                if (runningList != null) {
                    for (ActivityManager.RunningAppProcessInfo running : runningList) {
                        if ((running != null) && (running.processName != null) && (running.processName.equals(_packageName))) {
                            if (running.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && running.importanceReasonCode == ActivityManager.RunningAppProcessInfo.REASON_UNKNOWN) {
                                int state = processStateField.getInt(running);
                                if (state == 2) {
                                    ret = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        return ret;
    }

    // 퍼미션 체크
    public static boolean IsConfirmPermission() {
        // Short-circuits, so the false check runs only when the true check passes.
        return (AppPermission.IsConfirmPermission(mActivity, true) && AppPermission.IsConfirmPermission(mActivity, false));
    }

    // 퍼미션 요청
    public static void RequestPermissions() {
        // Runtime permissions exist only from API 23, so below that this starts nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            Intent intent = new Intent(mActivity, AppPermission.class);
            mActivity.startActivity(intent);
        }
    }
}
