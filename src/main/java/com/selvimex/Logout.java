/*
 * Asks for confirmation in a non-cancelable dialog with the given title and message. Choosing
 * "Sim" starts a TaskLogout with the same context, while "Não" has no listener and only closes the
 * dialog.
 */
package com.selvimex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.selvimex.net.task.TaskLogout;

public class Logout {

    private Context contexto;
    private String titulo;
    private String mensagem;

    /**
     * The context has to be able to host an AlertDialog, such as an activity.
     */
    public Logout(Context contexto, String titulo, String mensagem) {
        this.contexto = contexto;
        this.titulo = titulo;
        this.mensagem = mensagem;
    }

    public void executar() {
        AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
        builder.setTitle(titulo);
        builder.setMessage(mensagem).setCancelable(false);

        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TaskLogout taskLogout = new TaskLogout(contexto);
                taskLogout.execute();
            }
        });

        builder.setNegativeButton("Não", null);

        builder.create();
        builder.show();
    }
}
