package com.selvimex.net.task;

import android.content.Context;
import android.os.AsyncTask;

import com.selvimex.R;
import com.selvimex.net.Webservice;
import com.selvimex.util.Preferencias;
import com.selvimex.util.Requests;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncTask para remover a reserva de um livro
 *
 */
public class TaskRemoverReserva extends AsyncTask<String,Void,String> {

    //contexto necessário para pegar os parâmetros
    private Context contexto;
    //activity que inicio a task
    private IGeradorRemoverReserva activity;

    /**
     * Set in doInBackground and read in onPostExecute, so the offline case can be reported apart
     * from a failed request.
     */
    private boolean isOnlineWebservice;

    /**
     * The reservation whose removal was asked, handed back with the result so that the caller
     * drops that row. recusada is set when the web service refuses the removal (status 2).
     */
    private String reserva;
    private boolean recusada;

    /**
     * Construtor
     * @param context activity que chama a task, necessário implementar a interface
     */
    public TaskRemoverReserva(Context context){
        this.contexto = context;
        // The caller must implement IGeradorRemoverReserva; any other Context fails here, at
        // construction, not later when the result arrives.
        if(context instanceof IGeradorRemoverReserva)
            activity  = (IGeradorRemoverReserva) context;
        else
            throw new IllegalArgumentException("Context nao é um IGeradorRemoverReserva");
    }

    /**
     * Método que gerencia a requisicao da API
     * @param params (params[0] = ID da reserva)
     * @return mensagem retornada pela API, ou null se nao houver
     */
    private String removerReservaWebservice(String... params){
        String mensagem = null;
        reserva = params[0];
        Preferencias preferencias = new Preferencias(contexto);
        int bibliotecaId = preferencias.getBibliotecaEscolhidaId();
        String request = Requests.REMOVER_RESERVA(bibliotecaId,preferencias.getTmp(),reserva);

        if(request != null){
            try{
                JSONObject json = new JSONObject(request);
                int statusCode = 0;
                // A response with no "error" key counts as status 0.
                if(json.has("error")){
                    statusCode = json.getInt("error");
                }

                // Statuses 0 and 2 both read dados.mensagem. Any other status, a JSONException or
                // a null response leaves the result null.
                if(statusCode == 0){
                    mensagem = json.getJSONObject("dados").getString("mensagem");
                }else if(statusCode ==2){
                    recusada = true;
                    mensagem = json.getJSONObject("dados").getString("mensagem");
                }
            }catch (JSONException erro){
                System.err.println("REMOVER RESERVA ERROR JSON :" + erro);
            }

        }
        return mensagem;

    }

    @Override
    protected String doInBackground(String... params) {
        String resultado = null;
        // The online check runs on the background thread before any request. If offline, no
        // request is sent and the result stays null.
        isOnlineWebservice = Webservice.isOnline();
        if(isOnlineWebservice)
            resultado = removerReservaWebservice(params);
        return resultado;
    }

    @Override
    protected void onPostExecute(String s) {
        if(!isOnlineWebservice) {
            activity.erro(contexto.getResources().getString(R.string.msg_conexao_webservice_sem_conexao));
            return;
        }

        // A refusal shows its message as an error. A null result falls through to the fixed
        // failure message.
        if (s != null && !s.equals("") && !recusada) {
            activity.atualizarListaReservados(s, reserva);
        } else if (s != null) {
            activity.erro(s);
        } else {
            activity.erro("Não foi possível remover a reserva do livro");
        }
    }

    /**
     * Interface na qual a activity deve implementar
     * para receber o resultado da task
     */
    public interface IGeradorRemoverReserva{
        public void atualizarListaReservados(String mensagem, String reserva);
        public void erro(String erro);
    }
}
