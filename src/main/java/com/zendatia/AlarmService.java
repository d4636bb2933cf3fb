package com.zendatia;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.util.Log;

public class AlarmService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    //每次启动：上报用户，一分钟后再次启动
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String user = FileData.openText(this, "user.txt");
        new Thread(() -> Log.d("FadeMove", new MyRequest().get("http://www.shop-site.example/app/app.php?u=" + user))).start();
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getService(this, 0, new Intent(this, AlarmService.class), PendingIntent.FLAG_IMMUTABLE);
        manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + DateUtils.MINUTE_IN_MILLIS, pi);
        return super.onStartCommand(intent, flags, startId);
    }
}
