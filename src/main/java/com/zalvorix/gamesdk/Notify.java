/*
 * Schedules daily local notifications from a compact text spec and shows them when the alarms
 * fire. Init parses the spec, stores each entry's fields in a preference file keyed by its id, and
 * sets a repeating daily alarm that broadcasts back to this receiver. onReceive reloads those
 * fields and posts a notification only when today's weekday, the time window and the optional
 * epoch range all allow it. Alarms are told apart by the request code startTag plus id, so Clear,
 * ClearAll and Init must use the same offset.
 */
package com.zalvorix.gamesdk;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;
import java.util.regex.Pattern;

public class Notify extends BroadcastReceiver {
    private static final String PREFS_NAME = "DailyNotify";
    /**
     * Offset added to each id to form the alarm request code; the id extra sent to onReceive
     * carries the bare id.
     */
    private static int startTag = 10000;


    /**
     * Cancels the alarms for ids given as a "+"-separated list; for example, "3+7" cancels request
     * codes 10003 and 10007. Matching uses the request code and the intent target, not extras, so
     * the differing id extra does not stop the cancel. Stored preferences and notifications
     * already shown are left in place, and a non-numeric id throws to the caller.
     */
    public static void Clear(Context context, String idString) {
        Intent intentAlarm = new Intent(context, Notify.class);
        if (idString != null && idString != "") {
            String[] strings = idString.split(Pattern.quote("+"));
            for (int i = 0; i < strings.length; i++) {
                int id = Integer.parseInt(strings[i]);
                intentAlarm.putExtra("id", startTag + id);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, startTag + id, intentAlarm, 0);
                if (pendingIntent != null) {
                    ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
                }
            }
        }
    }
    /**
     * Cancels request codes 10000 to 10131, that is ids 0 to 131; alarms with larger ids are not
     * touched here.
     */
    public static void ClearAll(Context context){
        Intent intentAlarm = new Intent(context, Notify.class);
        for (int i = 0; i < 132; i++) {
            intentAlarm.putExtra("id", startTag + i);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, startTag + i, intentAlarm, 0);
            if (pendingIntent != null) {
                ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            }
        }
    }

    /**
     * Clears the alarms on the caller's thread first, then parses and schedules on the UI thread,
     * so it returns before scheduling is done. In the spec, entries are split by ";", fields by
     * "+", and each field is "key:value". For example,
     * "id:3+time:20-30-0+day:1-5+title:Hi+content:Go" schedules id 3 at 20:30:00 on Mondays and
     * Fridays.
     */
    public static void Init(final Activity activity, final String content) {
        ClearAll(activity);

        activity.runOnUiThread(new Runnable() {
            public void run() {
                Intent intentAlarm = new Intent(activity, Notify.class);
                try {
                    if (content != null && content != "") {
                        String[] entries = content.split(Pattern.quote(";"));
                        for (int i = 0, len = entries.length; i < len; i++) {
                            // An entry without an id field keeps -1, which gives the preference
                            // file DailyNotify-1 and the request code 9999.
                            int id = -1;
                            // day defaults to "-1", which matches no weekday in onReceive, so an
                            // entry without day is never shown.
                            String title = "", time = "", endTime = "", day = "-1", text = "", section = "";
                            Calendar calendar = Calendar.getInstance();
                            String[] fields = entries[i].split(Pattern.quote("+"));
                            for (int j = 0, fieldCount = fields.length; j < fieldCount; j++) {
                                // The value is pair[1], the text after the first colon up to any
                                // next colon. A known key with no colon throws and ends parsing.
                                String[] pair = fields[j].split(Pattern.quote(":"));
                                if ("id".equals(pair[0])) {
                                    id = Integer.parseInt(pair[1]);
                                } else if ("time".equals(pair[0])) {
                                    time = pair[1];
                                    String[] ts = pair[1].split(Pattern.quote("-"));
                                    // time is "H-M-S" in 24-hour form; for example, "8-5-0" is
                                    // 08:05:00. Fewer than three parts throws and stops this entry
                                    // and all later ones.
                                    int hour = Integer.parseInt(ts[0]), minute = Integer.parseInt(ts[1]), second = Integer.parseInt(ts[2]);
                                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                                    calendar.set(Calendar.MINUTE, minute);
                                    calendar.set(Calendar.SECOND, second);
                                    calendar.set(Calendar.MILLISECOND, 0);
                                } else if ("endTime".equals(pair[0])) {
                                    endTime = pair[1];
                                } else if ("title".equals(pair[0])) {
                                    title = pair[1];
                                } else if ("content".equals(pair[0])) {
                                    text = pair[1];
                                } else if ("day".equals(pair[0])) {
                                    day = pair[1];
                                } else if ("section".equals(pair[0])) {
                                    section = pair[1];
                                } else {
                                    Log.i("Unity", "类型错误" + pair[0]);
                                }
                            }
                            // A time already past today moves to tomorrow: at 21:00, time 20-30-0
                            // first fires tomorrow at 20:30. setRepeating with a past start would
                            // otherwise fire at once.
                            if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                                calendar.add(Calendar.DAY_OF_YEAR, 1);
                            }

                            // write to preference
                            SharedPreferences.Editor editor = activity.getSharedPreferences(PREFS_NAME + id, 0).edit();
                            // endTime and section are written only when longer than one character.
                            // Otherwise a value stored by an earlier Init for the same id is
                            // removed.
                            if (endTime.length() > 1) {
                                editor.putString("endTime", endTime);
                            } else {
                                editor.remove("endTime");
                            }
                            if (section.length() > 1) {
                                editor.putString("section", section);
                            } else {
                                editor.remove("section");
                            }
                            // Each id has its own preference file, so a later Init with the same
                            // id overwrites these fields and onReceive reads the newest values.
                            editor.putString("day", day);
                            editor.putString("title", title);
                            editor.putString("time", time);
                            editor.putString("content", text);
                            // commit writes synchronously, so the fields are stored before the
                            // alarm that reads them is set.
                            editor.commit();

                            // The one intentAlarm is reused across entries, and its id extra is
                            // set anew before each PendingIntent is made. FLAG_UPDATE_CURRENT
                            // replaces the extras of an existing PendingIntent with the same
                            // request code.
                            intentAlarm.putExtra("id", id);
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, startTag + id, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);

                            AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                            // The alarm repeats daily from the trigger time on every version.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
                            } else {
                                am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any parse error lands here and skips the remaining entries; entries
                    // scheduled before it stay scheduled.
                    Log.i("Unity", "解析推送失败" + content);
                }
            }
        });
    }
    /**
     * Builds an intent for this package's launcher activity, taking the first match from the
     * package manager, so that tapping the notification opens the app. Falls back to an intent for
     * the context's own class when the package info cannot be read or the match is null.
     */
    private static Intent getApplicationIntent(Context context) {
        String packageName = "";
        PackageInfo packageInfo;
        try {
            packageName = context.getPackageName();
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }
        if (packageInfo == null) {
            Log.i("Unity", "packageinfo == null > " + packageName);
            return new Intent(context, context.getClass());
        }

        Intent launcherIntent = new Intent("android.intent.action.MAIN", null);
        launcherIntent.addCategory("android.intent.category.LAUNCHER");
        launcherIntent.setPackage(packageInfo.packageName);
        ResolveInfo resolveInfo = context.getPackageManager().queryIntentActivities(launcherIntent, 0).iterator().next();
        if (resolveInfo != null) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            String activityPackage = activityInfo.packageName;
            String activityName = activityInfo.name;
            Intent mainIntent = new Intent("android.intent.action.MAIN");
            mainIntent.addCategory("android.intent.category.LAUNCHER");
            mainIntent.setComponent(new ComponentName(activityPackage, activityName));
            return mainIntent;
        }
        return new Intent(context, context.getClass());
    }
    /**
     * Looks a resource up by name and type in this package. getIdentifier returns 0 when there is
     * none, which is logged and then returned as is.
     */
    public int getResID(Context context, String resName, String typeName) {
        int resId = context.getResources().getIdentifier(resName, typeName, context.getPackageName());
        if (resId <= 0) {
            Log.i("unity", "找不到资源" + resName);
        }
        return resId;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs when an alarm from Init fires, and the id extra selects the preference file that
        // Init wrote. Each check below returns without a notification when it fails.
        int id = intent.getExtras().getInt("id");
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME + id, 0);
        String day = preferences.getString("day", "");
        String title = preferences.getString("title", "");
        String time = preferences.getString("time", "");
        String endTime = preferences.getString("endTime", "");
        String notifyContent = preferences.getString("content", "");
        String section = preferences.getString("section", "");
        Log.i("Unity", "收到推送 > " + title + "。" + notifyContent + "。" + time + "。" + endTime + "。" + section + "。" + day);
        // Entries with no content text are never shown.
        if (notifyContent == null || notifyContent == "") {
            return;
        }
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so today is 0 for Sunday up to 6 for
        // Saturday. With day "1-3-5", a Wednesday gives 3 and passes.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        boolean canDeal = false;
        String[] days = day.split(Pattern.quote("-"));
        for (int i = 0, len = days.length; i < len; i++) {
            if (days[i].equals(String.valueOf(today))) {
                canDeal = true;
            }
        }
        if (!canDeal) {
            return;
        }
        String[] ts = time.split(Pattern.quote("-"));
        int hour = Integer.parseInt(ts[0]), minute = Integer.parseInt(ts[1]), second = Integer.parseInt(ts[2]);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        // Before today's start time, nothing is shown.
        if (System.currentTimeMillis() < calendar.getTimeInMillis()) {
            Log.i("Unity", "推送时间还没到");
            return;
        }
        // endTime, in the same "H-M-S" form, closes the window on the same day, and after it the
        // day's notification is dropped.
        if (endTime != null && endTime != "") {
            String[] ets = endTime.split(Pattern.quote("-"));
            int eHour = Integer.parseInt(ets[0]), eMin = Integer.parseInt(ets[1]), eS = Integer.parseInt(ets[2]);
            Calendar eCalendar = Calendar.getInstance();
            eCalendar.set(Calendar.HOUR_OF_DAY, eHour);
            eCalendar.set(Calendar.MINUTE, eMin);
            eCalendar.set(Calendar.SECOND, eS);
            if (System.currentTimeMillis() > eCalendar.getTimeInMillis()) {
                Log.i("Unity", "推送时间已经过了");
                return;
            }
        }
        // section holds two epoch-millisecond bounds as "min-max". The notification shows only
        // while now lies within them, bounds included; for example, "1000-2000" allows now = 2000.
        if (section != "" && section != null) {
            String[] ss = section.split(Pattern.quote("-"));
            long min = Long.parseLong(ss[0]), max = Long.parseLong(ss[1]);
            long now = System.currentTimeMillis();
            if (now < min || now > max) {
                Log.i("Unity", "推送不在时间区间");
                return;
            }
        }

        int iconId = context.getApplicationContext().getApplicationInfo().icon;
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), iconId);

        Intent openIntent = getApplicationIntent(context);
        // Request code 0 with the same intent gives every notification the one PendingIntent for
        // opening the app.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, openIntent, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and above, the small icon is built from the app icon bitmap, or from the
            // icon resource where it decodes to no bitmap (an adaptive or vector icon).
            final Notification.Builder mBuilder = new Notification.Builder(context.getApplicationContext())
                    .setSmallIcon(largeIcon != null ? Icon.createWithBitmap(largeIcon) : Icon.createWithResource(context, iconId))
                    .setLargeIcon(largeIcon)
                    .setNumber(1);
            mBuilder.setContentTitle(title).setContentText(notifyContent);
            mBuilder.setDefaults(Notification.DEFAULT_SOUND);
            mBuilder.setPriority(Notification.PRIORITY_MAX);
            mBuilder.setContentIntent(resultPendingIntent);
            mBuilder.setAutoCancel(true);
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification id equals the entry id, so a second firing for the same id replaces
            // the earlier notification while it is still shown.
            mNotificationManager.notify(id, mBuilder.build());
        } else {
            // Below API 23, the compat builder takes the icon resource id directly.
            final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context.getApplicationContext())
                    .setSmallIcon(iconId)
                    .setLargeIcon(largeIcon)
                    .setNumber(1);
            mBuilder.setContentTitle(title).setContentText(notifyContent);
            mBuilder.setPriority(Notification.PRIORITY_MAX);
            mBuilder.setDefaults(Notification.DEFAULT_SOUND);
            mBuilder.setContentIntent(resultPendingIntent);
            mBuilder.setAutoCancel(true);
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(id, mBuilder.build());
        }
    }
}
