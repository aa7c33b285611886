/*
 * Handles Firebase Cloud Messaging for the app. Each new token is saved to the "firebase_sh"
 * preferences under "firebase_token", and it is also sent through Utils.sendDeviceId when the
 * session already holds a user id. For a data message, it reads the title and message, chooses the
 * activity to open from the login state and an optional "open_data" JSON with an "open_type"
 * field, and posts a high-priority notification unless a post message arrives while the user's
 * post notifications are turned off. Any exception in either handler is caught and printed, so a
 * bad payload or a failed send drops only that one event.
 */
package in.fennevex.Service;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import in.fennevex.Config.SessionManager;
import in.fennevex.Config.Utils;
import in.fennevex.HomePageActivity;
import in.fennevex.LoginActivity;
import in.fennevex.R;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {

        Log.e("token",token);
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("firebase_sh", MODE_PRIVATE).edit();
        editor.putString("firebase_token",token);
        // commit() writes synchronously, so the token is saved before sendDeviceId is called.
        editor.commit();

        try {
            SessionManager sessionManager=new SessionManager(this);
            // A token that arrives before any user id is stored is only saved here and is not
            // sent.
            if(sessionManager.getId()!=null) {
                Utils.sendDeviceId(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);



        try {
            Log.e("msg","msg:"+remoteMessage);
            // A message that carries only a notification payload and no data has no entries here,
            // so it produces nothing in this handler.
            if (remoteMessage.getData().size() > 0) {

                String title = Utils.utfString(remoteMessage.getData().get("title"));
                String message = Utils.utfString(remoteMessage.getData().get("message"));

                Log.e("msg","msg:"+title);
                Log.e("msg","msg:"+message);


                boolean isShow=false;


                SessionManager sessionManager=new SessionManager(this);
                Intent intent=null;
                // For example, a logged-in user with open_data {"open_type":"post"} and
                // "unotipost" switched off gets no notification. "notification" opens
                // HomePageActivity with the extra from=notification, and any other type or a
                // missing open_data opens HomePageActivity with no extras.
                if (sessionManager.isLoggedIn()) {

                    isShow=true;


                    String open_data = remoteMessage.getData().get("open_data");
                    Log.e("open_data",String.valueOf(open_data));
                    if(open_data!=null){
                        // A malformed JSON string, or one without "open_type", throws here and
                        // lands in the outer catch, so no notification is shown at all.
                        JSONObject object = new JSONObject(open_data);
                        String open_type=object.getString("open_type");

                        // The comparison ignores case, so "Notification" and "POST" are matched
                        // the same as the lower-case values.
                        if(open_type.equalsIgnoreCase("notification")){


                            intent = new Intent(this, HomePageActivity.class);
                            intent.putExtra("from", "notification");
                            isShow=true;


                        }
                        else if(open_type.equalsIgnoreCase("post")){

                            // post notifications can be turned off in the user's settings
                            if(!sessionManager.getNotiSetting("unotipost")){
                                isShow=false;

                            }
                            else{

                                intent = new Intent(this, HomePageActivity.class);
                                isShow=true;

                            }

                        }
                        else {

                            intent = new Intent(this, HomePageActivity.class);
                            isShow=true;
                        }

                    }
                    else {
                        intent = new Intent(this, HomePageActivity.class);
                        isShow=true;
                    }

                }
                else {
                    // When no user is logged in, every data message opens the login screen,
                    // whatever open_data says.
                    intent = new Intent(this, LoginActivity.class);
                    isShow=true;

                }



                if(isShow) {

                    Log.e("fcm","show");

                    // The milliseconds value is cast to int, which keeps only its low 32 bits and
                    // can come out negative; two messages in the same millisecond get the same id,
                    // and the second notification replaces the first.
                    int mNotificationId = (int) System.currentTimeMillis();
                    // The notification id is also the request code, so each notification keeps its
                    // own PendingIntent and extras.
                    PendingIntent pIntent = PendingIntent.getActivity(this, mNotificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    NotificationChannel notificationChannel;
                    String channelId = "channel_aaham";
                    // Notification channels exist only from Android O; creating the channel again
                    // with the same id keeps the importance the user may already have changed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notificationChannel = new NotificationChannel(channelId, "FENNEVEX", NotificationManager.IMPORTANCE_HIGH);
                        mNotifyMgr.createNotificationChannel(notificationChannel);
                    }

                    NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();


                    // unescapeJava turns literal escape sequences in the payload into real
                    // characters, so a message sent as "Line1\nLine2" with a backslash and an n
                    // shows as two lines in the expanded view.
                    bigStyle.bigText(StringEscapeUtils.unescapeJava(message));
                    bigStyle.setBigContentTitle(StringEscapeUtils.unescapeJava(title));

                    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    // Tapping the notification fires pIntent and dismisses it. Sound and priority
                    // set on the builder apply on devices before Android O; from O onward, the
                    // channel importance governs.
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.img_icon_inf)
                            .setContentTitle(StringEscapeUtils.unescapeJava(title))
                            .setContentText(StringEscapeUtils.unescapeJava(message))
                            .setContentIntent(pIntent)
                            .setTicker(StringEscapeUtils.unescapeJava(title))
                            .setAutoCancel(true)
                            .setSound(alarmSound)
                            .setStyle(bigStyle)
                            .setGroup("GRP_GWN")
                            .setPriority(NotificationCompat.PRIORITY_HIGH);


                    mNotifyMgr.notify(mNotificationId, mBuilder.build());
                }
                else {
                    Log.e("fcm","not show");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the running processes and returns true as soon as one has this app's uid at foreground
     * importance; if none matches, it returns false. The method is static and is not called from
     * within this class.
     */
    public static boolean isAppForeground(Context mContext) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = i.next();
            if (info.uid == mContext.getApplicationInfo().uid && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
