package com.selvimex.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selvimex.LoginActivity;
import com.selvimex.model.Extrato;
import com.selvimex.model.LivroEmprestado;
import com.selvimex.net.Conexao;
import com.selvimex.net.task.TaskExtrato;
import com.selvimex.util.Notificacao;
import com.selvimex.util.Preferencias;

/**
 * Broadcast Receiver que verifica o tempo que falta
 * para a devolucao dos livros emprestados e
 * gera um notificação ao estudante caso seja necessário
 *
 */
public class VerificadorAlarme extends BroadcastReceiver implements TaskExtrato.IGeradorExtrato{

    /**
     * Only ESTADO_LOGIN_REQUERIDO is used here. It serves as both the PendingIntent request code
     * and its flags value (0).
     */
    private static final int ESTADO_LOGIN_REQUERIDO = 0;
    private static final int ESTADO_EM_DIA = 0;
    private static final int ESTADO_PRA_ENTREGAR = 1;
    private static final int ESTADO_PRA_ENTREGAR_AMANHA = 2;
    private static final int ESTADO_ENTREGAR_URGENTE = 3;
    private static final int ESTADO_ENTREGAR_COM_MULTA = 4;

    private int notificacao_id = 1;
    private NotificationManager notificationManager;
    private Context context;
    private Notificacao not;

    //intent que gerou esta chamada
    private Intent it;

    /**
     * Books with this many days left or fewer get a notification. That includes 0 and negative
     * values, which mean due today or overdue.
     */
    private int diasMinimoAlerta = 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Alarme","disparou alerta");
        this.context = context;
        this.it = intent;
        not = new Notificacao(context);
        //caso tenha conexão, executa task
        if(Conexao.isConectado(context)){
            Preferencias preferencias = new Preferencias(context);
            boolean executar = false;
            //se estiver conectado por Wifi
            if(Conexao.getTipoConexao(context) == Conexao.TIPO_CONEXAO_WIFI && preferencias.isVerificarApenasWifi())
                executar = true;
            //se estiver conectado por qualquer conexão
            else if(!preferencias.isVerificarApenasWifi())
                executar = true;

            // A null getTmp() skips the check, so the receiver stays silent.
            if(executar && preferencias.getTmp() != null){
                //executar a tarefa em segundo plano
                new TaskExtrato(context,this).execute();
            }
        }
    }

    /**
     * Verifica quantos dias faltam para algum livro ser devolvido
     * e gera uma notificacao para o estudante
     * @param extrato extrato do usuario, ou null se indisponivel
     */
    @Override
    public void atualizarExtrato(Extrato extrato) {
        if(extrato != null) {
            // One notification per book within the threshold. Books above it are skipped.
            for (LivroEmprestado livro : extrato.getLivrosEmprestados()) {
                int diasParaEntregar = livro.getNumeroDiasFaltando();
                Log.d("dias para entregar", String.valueOf(diasParaEntregar));
                if (diasParaEntregar <= diasMinimoAlerta)
                    not.criarNotificacao(livro, diasParaEntregar);
            }
        }else{
            // A null statement still notifies, so a failed check is visible to the user.
            not.criarNotificacao(null,"Extrato indisponível");
        }
    }

    @Override
    public void erroExtrato() {

    }

    @Override
    public void erro(String erro) {
        // The received message is ignored, and a fixed text is shown instead.
        not.criarNotificacao(null,"Erro ao obter extrato\nVerifique a conexão com a internet");
    }

    @Override
    public void loginRequerido() {
       // Tapping the notification opens LoginActivity.
       PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        context,
                        ESTADO_LOGIN_REQUERIDO,
                        new Intent(context,LoginActivity.class),
                        ESTADO_LOGIN_REQUERIDO
                );

        not.criarNotificacao(null,"Login requerido para verificar extrato",resultPendingIntent);
    }

}
