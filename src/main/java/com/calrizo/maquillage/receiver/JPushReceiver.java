/*
 * Handles push-service broadcasts by action, and only the notification-opened action does
 * anything. On that action it brings forward the activity on top of this app's running task, or
 * launches MainActivity when no such task is found. Every other action falls through with no
 * effect.
 */
package com.calrizo.maquillage.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calrizo.maquillage.activity.MainActivity;

import java.util.List;

public class JPushReceiver extends BroadcastReceiver {

    public JPushReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        switch (intent.getAction()){
            case "cn.jpush.android.intent.NOTIFICATION_RECEIVED":             //收到了Notification

                break;

            case "cn.jpush.android.intent.MESSAGE_RECEIVED":             //收到了自定义信息
                break;

            case "cn.jpush.android.intent.REGISTRATION":             //注册成功
                break;

            case "cn.jpush.android.intent.UNREGISTRATION":
                break;

            case "cn.jpush.android.intent.NOTIFICATION_OPENED":         //打开了Notification
                ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Tasks are checked in list order, and the first one whose top activity is in this
                // app's package wins.
                List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(100);
                for (ActivityManager.RunningTaskInfo info : runningTaskInfos){
                    if (info.topActivity.getPackageName().equals(context.getPackageName())){
                        try {
                            // Reopens that exact activity class by name. NEW_TASK is required
                            // because a receiver's context is not an activity, and SINGLE_TOP
                            // reuses the instance if it is already on top.
                            Intent topActivity = new Intent(context, Class.forName(info.topActivity.getClassName()));
                            topActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            context.startActivity(topActivity);
                            return;
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                            // When the class cannot be loaded, nothing starts and the MainActivity
                            // fallback is skipped.
                            return;
                        }
                    }
                }
                // Reached only when no listed task has this app's activity on top, for example
                // after the app was closed.
                Intent mainActivity = new Intent(context, MainActivity.class);
                mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(mainActivity);
                break;

            case "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK":
                break;

            case "cn.jpush.android.intent.CONNECTION":
                break;

            default:
                break;
        }
    }
}
