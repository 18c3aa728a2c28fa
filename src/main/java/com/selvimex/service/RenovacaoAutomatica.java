/*
 * Renews loans automatically when an alarm broadcast arrives. onReceive checks the connection and
 * the Wi-Fi-only preference, then fetches the statement with TaskExtrato, using this receiver as
 * its callback. atualizarExtrato starts one TaskRenovar per loan near its due date and passes
 * itself as the result receiver. Each renewal then ends in getComprovanteRenovacao or erro(String,
 * LivroEmprestado), and both post a notification. The context and notificacao fields are set in
 * onReceive and must be set before those later callbacks run.
 */
package com.selvimex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selvimex.ExtratoActivity;
import com.selvimex.RenovacaoAutomaticaErroActivity;
import com.selvimex.model.ComprovanteRenovacao;
import com.selvimex.model.Extrato;
import com.selvimex.model.LivroEmprestado;
import com.selvimex.net.Conexao;
import com.selvimex.net.task.TaskExtrato;
import com.selvimex.net.task.TaskRenovar;
import com.selvimex.util.Notificacao;
import com.selvimex.util.Preferencias;
import com.selvimex.util.Utils;

public class RenovacaoAutomatica extends BroadcastReceiver implements TaskExtrato.IGeradorExtrato, TaskRenovar.IGeradorRenovacao{

    private static final int DIAS_FALTANDO = 1;
    private static final int NOTIF_ERR_RENOVAR = 1;
    private static final String TITULO = "Renovação Automática";

    private Notificacao notificacao;

    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Renovacao automatica","disparou alerta");
        this.context = context;
        notificacao = new Notificacao(context);
        //caso tenha conexão, executa renovar
        if (Conexao.isConectado(context)) {
            Preferencias preferencias = new Preferencias(context);
            // Runs when on Wi-Fi with Wi-Fi-only enabled, or on any connection when it is
            // disabled; with Wi-Fi-only enabled on mobile data nothing is fetched.
            boolean executar = false;
            //se estiver conectado por Wifi
            if (Conexao.getTipoConexao(context) == Conexao.TIPO_CONEXAO_WIFI && preferencias.isVerificarApenasWifi())
                executar = true;
                //se estiver conectado por qualquer conexão
            else if (!preferencias.isVerificarApenasWifi())
                executar = true;

            if (executar && preferencias.getTmp() != null) {
                new TaskExtrato(context, this).execute();
            }
        }
    }

    @Override
    public void getComprovanteRenovacao(ComprovanteRenovacao comprovante) {
        if(comprovante!=null) {
            String nome = comprovante.getLivroNome() == null ? "" : comprovante.getLivroNome();
            // Keeps at most 15 characters: a 20-character name becomes its first 15, while a
            // 10-character name stays whole, and "..." is appended either way.
            int fim = nome.length() < 15 ? nome.length() : 15;
            nome = nome.substring(0, fim);
            String texto = String.format("%s - Nova devolução: %s", nome+"...", Utils.dateToString(comprovante.getDataDevolucao()));
            notificacao.criarNotificacao(TITULO, texto, ExtratoActivity.class);
        }
    }

    /**
     * Errors from fetching the statement post no notification here.
     */
    @Override
    public void erro(String erro) {

    }

    @Override
    public void atualizarExtrato(Extrato extrato) {
        if (extrato != null) {
            for (LivroEmprestado livro : extrato.getLivrosEmprestados()) {
                int diasParaEntregar = livro.getNumeroDiasFaltando();
                Log.d("dias para entregar", String.valueOf(diasParaEntregar));

                // With DIAS_FALTANDO at 1, loans due tomorrow, today or one day overdue qualify,
                // and each gets its own task.
                if (diasParaEntregar == DIAS_FALTANDO || diasParaEntregar == 0 || diasParaEntregar == -1) {
                    TaskRenovar renovar = new TaskRenovar(context, this);
                    renovar.execute(livro);
                }
            }
        }
    }

    @Override
    public void erro(String erro, LivroEmprestado livroTask) {
        //livroTask e null quando o webservice esta sem conexao
        String nomeLivro = livroTask != null ? livroTask.getNome() : "";
        notificacao.criarNotificacao(TITULO,String.format("Erro ao renovar: \"%s\"",nomeLivro),erro,livroTask, RenovacaoAutomaticaErroActivity.class);
    }

    @Override
    public void erroExtrato() {

    }

    @Override
    public void loginRequerido() {

    }
}
