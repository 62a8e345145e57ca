/*
 * Turns a scheduled broadcast into a notification for a treatment due today. When the intent
 * carries a "vacuna" extra, the receiver first counts APLICACIO rows with the intent's
 * "num_aplicacio". Only if that row still exists does it post a notification with sound, a red
 * light and auto-cancel, whose text is the treatment shortened by checkVacuna. Tapping it opens
 * MainActivity through a task stack. The application number is also the notification id, so a
 * later alarm for the same application replaces its earlier notification instead of adding a
 * second one.
 */
package com.dorvenex.reprodaction.main;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

public class AlarmNotificacionsVaquesReciever extends BroadcastReceiver {

    public AlarmNotificacionsVaquesReciever() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent.hasExtra("vacuna")){
            // Comprovem pel si de cas que encara existeix l'aplicacio
            VaquesOpenHelper mDBOpenHelper = new VaquesOpenHelper(context);
            SQLiteDatabase mDB = mDBOpenHelper.getWritableDatabase();
            // COUNT(*) always yields exactly one row, so the cursor is moved once and column 0 is
            // read; a missing "num_aplicacio" extra is queried as -1.
            Cursor c = mDB.rawQuery("SELECT COUNT(*) FROM APLICACIO WHERE num_aplicacio = ?", new String[]{Long.toString(intent.getLongExtra("num_aplicacio",-1))});
            c.moveToNext();
            int n = c.getInt(0);
            c.close();
            mDB.close();
            // Zero means the application row was deleted after the alarm was set, and then no
            // notification is posted.
            if(n > 0){
                String vacuna =checkVacuna(intent.getStringExtra("vacuna"));

                // Notificações
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(context)
                                .setSmallIcon(R.drawable.ic_notification)
                                .setAutoCancel(true)
                                .setLights(Color.RED, 1000, 1000)
                                .setContentTitle("reprodAction")
                                .setSound(soundUri)
                                .setContentText("Hoy toca "+ vacuna);
                // Anar a l'aplicacio quan es cliqui sobre la notificacio
                Intent resultIntent = new Intent(context, MainActivity.class);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                stackBuilder.addNextIntent(resultIntent);
                // Request code 0 with FLAG_UPDATE_CURRENT makes every notification from this
                // receiver share one PendingIntent, refreshed on each call.
                PendingIntent resultPendingIntent =
                        stackBuilder.getPendingIntent(
                                0,
                                PendingIntent.FLAG_UPDATE_CURRENT
                        );
                mBuilder.setContentIntent(resultPendingIntent);
                NotificationManager mNotificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The application number is used as the notification id
                mNotificationManager.notify((int)intent.getLongExtra("num_aplicacio",0), mBuilder.build());

            }
        }
    }

    /**
     * Shortens the stored treatment text to product names by substring tests taken in order.
     * Combined entries are tested before their parts, so "Cystoreline + Inserción de Prid Delta"
     * gives "Cystoreline, Prid Delta" rather than plain "Cystoreline". Text that matches no test
     * is returned unchanged.
     */
    public String checkVacuna(String vacuna){
        // The empty string marks that no test has matched yet.
        String vacunaConfigured="";
        if(vacuna.contains("Cystoreline + Inserción de Prid Delta"))
            vacunaConfigured = "Cystoreline, Prid Delta";
        else if(vacuna.contains("Enzaprost-T + Retirada de Prid Delta"))
            vacunaConfigured = "Enzaprost-T, Prid Delta";
        else if(vacuna.contains("Inserción de Prid Delta"))
            vacunaConfigured = "Prid Delta";
        else if(vacuna.contains("Cystoreline"))
            vacunaConfigured = "Cystoreline";
        else if(vacuna.contains("Enzaprost-T"))
            vacunaConfigured = "Enzaprost-T";
        else if(vacuna.contains("Retirada de Prid Delta (+ Syncrostim en vacas y novillas no cíclicas)"))
            vacunaConfigured = "Prid Delta, Syncrostim";
        else if(vacuna.contains("Inseminación Artificial"))
            vacunaConfigured = "Inseminación Artificial";
        else if(vacuna.contains("Vigilar celo"))
            vacunaConfigured ="Vigilar celo";

        // Por si hay algún fallo
        if(vacunaConfigured!="")
            return vacunaConfigured;
        else
            return vacuna;

    }
}
