package com.selvimex.net.task;

import android.content.Context;
import android.os.AsyncTask;

import com.selvimex.R;
import com.selvimex.model.ComprovanteReserva;
import com.selvimex.net.Webservice;
import com.selvimex.util.Preferencias;
import com.selvimex.util.Requests;
import com.selvimex.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncTask para reservar um livro
 *
 */
public class TaskReservar extends AsyncTask<String,Void,Utils.PassValues<ComprovanteReserva>>{

    //contexto necessário para pegar os parâmetros
    private Context contexto;
    //activity que inicio a task
    private IGeradorReservar activity;

    /**
     * Set in doInBackground and read in onPostExecute to tell "offline" apart from "no usable
     * answer".
     */
    private boolean isOnlineWebservice;

    /**
     * Construtor
     * @param context activity que chama a task, necessário implementar a interface
     */
    public TaskReservar(Context context){
        this.contexto = context;
        // The caller must implement IGeradorReservar, or construction throws.
        if(context instanceof IGeradorReservar)
            activity  = (IGeradorReservar) context;
        else
            throw new IllegalArgumentException("Context nao é um IGeradorReservar");
    }

    /**
     * Método que gerencia a requisicao da API
     * @param params (params[0] = ID do livro que se deve reservar)
     * @return comprovante da reserva e mensagem retornada pela API
     */
    private Utils.PassValues<ComprovanteReserva> reservarWebservice(String... params){
        String id = params[0];
        ComprovanteReserva comprovante = null;
        String mensagem = null;//pode ser uma mensagem de erro ou confirmação de reserva
        Preferencias preferencias = new Preferencias(contexto);
        int bibliotecaId = preferencias.getBibliotecaEscolhidaId();
        String request = null;
        // A null book id skips the request. The fixed message is then reported through erro.
        if(id!=null)
            request = Requests.RESERVAR(bibliotecaId,preferencias.getTmp(),id);
        else{
            mensagem = "Esse livro não pode ser reservado";
        }
        if(request != null){
            try{
                JSONObject json = new JSONObject(request);
                int statusCode = 0;
                if(json.has("error")){
                    statusCode = json.getInt("error");
                }

                // A missing "error" key counts as success. A missing field below throws and the
                // partly filled receipt is dropped.
                if(statusCode == 0){
                    comprovante = new ComprovanteReserva();
                    JSONObject dados = json.getJSONObject("dados");
                    comprovante.setUsuarioNome(dados.getString("nome"));
                    comprovante.setLivroNome(dados.getString("livro"));
                    comprovante.setDataPedidoReserva(Utils.stringToDate(dados.getString("data-pedido-reserva")));
                    comprovante.setHoraPedidoReserva(Utils.stringHourToDate(dados.getString("hora-pedido-reserva")));

                }else if(statusCode ==2){
                    mensagem = json.getJSONObject("dados").getString("mensagem");
                }
            }catch (JSONException erro){
                System.err.println("RESERVAR ERROR JSON :" + erro);
                comprovante = null;
            }
        }
        // Both parts are null when there was no response, the status was unhandled or parsing
        // failed.
        return new Utils.PassValues<>(comprovante,mensagem);
    }

    @Override
    protected Utils.PassValues<ComprovanteReserva> doInBackground(String... params) {
        Utils.PassValues<ComprovanteReserva> resultado = null;
        isOnlineWebservice = Webservice.isOnline();
        if(isOnlineWebservice)
            resultado = reservarWebservice(params);
        return resultado;
    }

    @Override
    protected void onPostExecute(Utils.PassValues<ComprovanteReserva> s) {
        if(!isOnlineWebservice){
            activity.erro(contexto.getResources().getString(R.string.msg_conexao_webservice_sem_conexao));
            return;
        }

        ComprovanteReserva comprovante = null;
        String erro = null;

        if(s != null){
            comprovante = s.getObject();
            erro = s.getMessage();
        }

        // A receipt with a null or empty book name triggers no callback at all.
        if (comprovante != null) {
            if(comprovante.getLivroNome() !=null && !comprovante.getLivroNome().equals(""))
                activity.getComprovanteReserva(comprovante);
        } else if (erro != null) {
            activity.erro(erro);
        } else {
            // When the result carries neither receipt nor message, the same no-connection text as
            // the offline case is shown.
            activity.erro(contexto.getResources().getString(R.string.msg_conexao_webservice_sem_conexao));
        }
    }

    /**
     * Interface na qual a activity deve implementar
     * para receber o resultado da task
     */
    public interface IGeradorReservar{
        public void getComprovanteReserva(ComprovanteReserva comprovante);
        public void erro(String erro);
    }
}
