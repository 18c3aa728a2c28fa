/*
 * Posts Android notifications for the app. Each criarNotificacao overload builds a PendingIntent
 * and passes it to one of the two PendingIntent overloads. That intent is empty, points to a
 * target activity, or carries extras. Those two overloads format the title and call notify. The
 * contentIntent field carries the chosen intent from each overload to notify, so every call
 * overwrites it. notificacao_id supplies automatic ids, and each use advances it so later
 * notifications from the same instance do not replace earlier ones.
 */
package com.selvimex.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.selvimex.LivroEmprestadoInformacoesActivity;
import com.selvimex.R;
import com.selvimex.model.LivroEmprestado;

import java.util.Calendar;

public class Notificacao {

	private PendingIntent contentIntent;
	/**
	 * Next automatic notification id, shared by every overload that does not take an explicit id.
	 */
	private int notificacao_id;
	private Context context;

	public Notificacao(Context context) {
		this.context = context;
		// Casting the millisecond clock to int keeps only its low 32 bits, so the starting id can
		// be any int, including a negative one.
		this.notificacao_id = (int) Calendar.getInstance().getTimeInMillis();
	}

	public void criarNotificacao(String subTitulo, String descricao) {
		// A clock-based request code differs between calls, so PendingIntent.getActivity does not
		// hand back an existing intent registered under the same code.
		int requestID = (int) System.currentTimeMillis();
		// The Intent names no component or action, so tapping only dismisses the notification.
		contentIntent = PendingIntent.getActivity(context, requestID, new Intent(), 0);
		criarNotificacao(subTitulo, descricao, contentIntent);
	}

	public void criarNotificacao(String subTitulo, String descricao, int id) {
		int requestID = (int) System.currentTimeMillis();
		contentIntent = PendingIntent.getActivity(context, requestID, new Intent(), 0);
		criarNotificacao(subTitulo, descricao, contentIntent, id);
	}

	/**
	 * Same as the plain overload, but tapping opens classDestino, and the caller's id decides
	 * which notification is replaced.
	 */
	public void criarNotificacao(String subTitulo, String descricao, int id, Class<?> classDestino) {
		int requestID = (int) System.currentTimeMillis();
		contentIntent = PendingIntent
				.getActivity(context, requestID, new Intent(context, classDestino), 0);
		criarNotificacao(subTitulo, descricao, contentIntent, id);
	}

	public void criarNotificacao(String subTitulo, String descricao, Class<?> classDestino) {
		int requestID = (int) System.currentTimeMillis();
		contentIntent = PendingIntent
				.getActivity(context, requestID, new Intent(context, classDestino), 0);
		criarNotificacao(subTitulo, descricao, contentIntent);
	}

	/**
	 * Puts the book and the error text into a Bundle under two fixed keys, so the destination
	 * activity can read back which automatic renewal failed and why.
	 */
	public void criarNotificacao(String subTitulo, String descricao, String mensagemErro, LivroEmprestado livroEmprestado, Class<?> classDestino) {
		int requestID = (int) System.currentTimeMillis();
		Bundle b = new Bundle();
		b.putParcelable("LIVRO_EMPRESTADO_RENOVACAO_AUTOMATICA_ERRO", livroEmprestado);
		b.putString("MENSAGEM_RENOVACAO_AUTOMATICA_ERRO", mensagemErro);
		contentIntent = PendingIntent
				.getActivity(context, requestID, new Intent(context, classDestino).putExtras(b), 0);
		criarNotificacao(subTitulo, descricao, contentIntent);
	}

	public void criarNotificacao(String subTitulo, String texto, PendingIntent contentIntent) {
		this.contentIntent = contentIntent;
		CharSequence titulo = context.getText(R.string.app_name);
		// The title becomes "app name - subtitle", or just the app name when subTitulo is null;
		// the post-increment uses the current id and then advances it.
		notify(subTitulo != null ? String.format("%s - %s", context.getText(R.string.app_name), subTitulo) : titulo, texto, notificacao_id++);
	}

	/**
	 * An explicit id lets the caller replace a notification posted earlier with the same id.
	 */
	public void criarNotificacao(String subTitulo, String texto, PendingIntent contentIntent, int id) {
		this.contentIntent = contentIntent;
		// avanca o contador caso o id informado coincida com o proximo id automatico
		if (notificacao_id == id)
			id = notificacao_id++;
		CharSequence titulo = context.getText(R.string.app_name);
		// When the counter was bumped above, id still holds the old counter value, so this
		// notification takes that id and the next automatic one skips it.
		notify(subTitulo != null ? String.format("%s - %s", context.getText(R.string.app_name), subTitulo) : titulo, texto, id);
	}

	public void criarNotificacao(LivroEmprestado livroEmprestado, int numeroDiasRestantes) {
		String titulo = livroEmprestado.getNome();
		// The request code is the title's hash, so notifications for books with the same title
		// share one PendingIntent request code.
		int requestID = titulo.hashCode();
		contentIntent = PendingIntent.getActivity(context, requestID, new Intent(context,
				LivroEmprestadoInformacoesActivity.class)
				.putExtra("LIVRO_EMPRESTADO", livroEmprestado), 0);

		String situacao;
		// With 3 days the status reads "faltam 3 dias", 1 and 0 give the tomorrow and today texts,
		// and any negative value, such as -2, shows the fine from getValorMulta with two decimals.
		if (numeroDiasRestantes > 1)
			situacao = String.format("faltam %d dias", numeroDiasRestantes);
		else if (numeroDiasRestantes == 1)
			situacao = "Entregar amanhã";
		else if (numeroDiasRestantes == 0)
			situacao = "Entregar hoje";
		else
			situacao = String.format("Multa de R$%.2f", livroEmprestado.getValorMulta());

		// The title joins the app name and the status; the body names the book and its due date;
		// each call takes a new automatic id.
		notify(String.format("%s - %s", context.getText(R.string.app_name), situacao),
				String.format("Devolver \"%s\" dia %s", livroEmprestado.getNome(), livroEmprestado.getDataDevolucaoAsString()),
				notificacao_id++);
	}

	/**
	 * Builds an auto-cancel, non-ongoing notification with default sound, vibration and lights,
	 * using whatever contentIntent the last caller stored; posting an id that is already shown
	 * replaces that notification.
	 */
	private void notify(CharSequence subTitulo, CharSequence texto, int id) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context)
				.setContentText(texto)
				.setContentTitle(subTitulo)
				.setSmallIcon(
						Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? R.drawable.ic_notification
								: R.drawable.ic_notification_deprecated)
				.setAutoCancel(true)
				.setContentIntent(contentIntent)
				.setWhen(System.currentTimeMillis()).setOngoing(false)
				.setDefaults(Notification.DEFAULT_ALL);
		NotificationManager mNotifyMgr = getNotificationManager(context);
		mNotifyMgr.notify(id, mBuilder.build());
	}

	private NotificationManager getNotificationManager(Context context) {
		return (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

}
