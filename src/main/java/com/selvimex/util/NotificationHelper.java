/*
 * Posts one notification per borrowed book, using the hash of the book's name as the notification
 * id. A tap opens MainActivity with the book as an extra. The two public methods build the same
 * notification, except that the persistent one is marked ongoing.
 */
package com.selvimex.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.selvimex.MainActivity;
import com.selvimex.R;
import com.selvimex.model.LivroEmprestado;

public class NotificationHelper {

    /**
     * Because the id comes only from the title, a second call for the same title replaces the
     * shown notification rather than adding a new one.
     */
    public void sendBasicNotification(Context context, LivroEmprestado livroEmprestado) {
        int id = livroEmprestado.getNome().hashCode();
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setContentText(livroEmprestado.getNome())
                .setContentTitle(context.getText(R.string.app_name))
                .setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? R.drawable.ic_notification : R.drawable.ic_notification_deprecated)
                .setAutoCancel(true)
                .setContentIntent(getPendingIntent(context, livroEmprestado))
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_ALL);
        getNotificationManager(context).notify(id, mBuilder.build());
    }

    /**
     * setOngoing(true) keeps the user from swiping it away, while setAutoCancel still removes it
     * when tapped.
     */
    public void sendPersistentNotification(Context context, LivroEmprestado livroEmprestado) {
        int id = livroEmprestado.getNome().hashCode();
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setContentText(livroEmprestado.getNome())
                .setContentTitle(context.getText(R.string.app_name))
                .setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? R.drawable.ic_notification : R.drawable.ic_notification_deprecated)
                .setAutoCancel(true)
                .setContentIntent(getPendingIntent(context, livroEmprestado))
                .setWhen(System.currentTimeMillis())
                .setOngoing(true)
                .setDefaults(Notification.DEFAULT_ALL);
        getNotificationManager(context).notify(id, mBuilder.build());
    }

    /**
     * The request code is the same title hash. FLAG_UPDATE_CURRENT replaces the extras of a
     * matching existing PendingIntent, so a tap delivers the book passed in the latest call for
     * that title.
     */
    private PendingIntent getPendingIntent(Context context, LivroEmprestado livroEmprestado) {
        return PendingIntent.getActivity(
                context,
                livroEmprestado.getNome().hashCode(),
                new Intent(context, MainActivity.class).putExtra("EXTRA_LIVRO_EMPRESTADO", livroEmprestado),
                PendingIntent.FLAG_UPDATE_CURRENT
        );
    }

    private NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

}
