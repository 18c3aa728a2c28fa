package com.selvimex.net.task;

import android.content.Context;
import android.os.AsyncTask;

import com.selvimex.R;
import com.selvimex.model.ComprovanteRenovacao;
import com.selvimex.model.LivroEmprestado;
import com.selvimex.net.Webservice;
import com.selvimex.util.Preferencias;
import com.selvimex.util.Requests;
import com.selvimex.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renews a loaned book. The result carries either a renewal receipt or the API message, never both
 * from the same response.
 */
public class TaskRenovar extends AsyncTask<LivroEmprestado, Void, Utils.PassValues<ComprovanteRenovacao>>{

    //contexto necessário para pegar os parâmetros
    private Context contexto;
    //activity que inicio a task
    private IGeradorRenovacao activity;

    /**
     * Kept so the error callback can name the book that failed.
     */
    private LivroEmprestado livroEmprestado;
    private boolean isOnlineWebservice;


    /**
     * Construtor
     * @param context activity que chama a task, necessário implementar a interface
     */
    public TaskRenovar(Context context){
        this.contexto = context;
        if(context instanceof IGeradorRenovacao)
            activity  = (IGeradorRenovacao) context;
        else
            throw new IllegalArgumentException("Context nao é um IGeradorRenovacao");
    }

    /**
     * Construtor
     * @param context contexto usado para pegar os parâmetros
     * @param activity quem recebe o resultado da task
     */
    public TaskRenovar(Context context, IGeradorRenovacao activity){
        // Lets a non-Context receiver, such as a BroadcastReceiver, get the result. No type check
        // is done, and activity must not be null because onPostExecute calls it unconditionally.
        this.contexto = context;
        this.activity = activity;
    }


    /**
     * Método que gerencia a requisicao da API
     * @param params urlRenovacao
     * @return comprovante da renovacao e mensagem retornada pela API
     */
    private Utils.PassValues<ComprovanteRenovacao> renovarWebservice(String... params){
        // params[0] is the loan's renewal URL, passed through unchanged.
        String urlConf = params[0];
        ComprovanteRenovacao comprovante = null;
        String mensagem = null;
        Preferencias preferencias = new Preferencias(contexto);
        String request = Requests.RENOVAR(preferencias.getBibliotecaEscolhidaId(),preferencias.getTmp(),urlConf);

        if(request != null){
            try{
                JSONObject json = new JSONObject(request);
                int statusCode = 0;
                if(json.has("error")){
                    statusCode = json.getInt("error");
                }
                // A missing "error" key counts as success. Every field below is read with
                // getString, so a missing one throws and the partly filled receipt is dropped.
                if(statusCode == 0){
                    comprovante = new ComprovanteRenovacao();
                    JSONObject dados = json.getJSONObject("dados");
                    comprovante.setUsuarioNome(dados.getString("nome"));
                    comprovante.setMatricula(dados.getString("matricula"));
                    comprovante.setLivroId(dados.getString("livro-id"));
                    comprovante.setLivroNome(dados.getString("livro-nome"));
                    comprovante.setDataDevolucao(Utils.stringToDate(dados.getString("data-devolucao")));
                    comprovante.setDataPedidoRenovacao(Utils.stringToDate(dados.getString("data-pedido-renovacao")));
                    comprovante.setHoraPedidoRenovacao(Utils.stringHourToDate(dados.getString("hora-pedido-renovacao")));

                }else if(statusCode ==2){
                    mensagem = json.getJSONObject("dados").getString("mensagem");
                }
            }catch (JSONException erro){

                System.err.println("RENOVAR ERROR JSON :"); erro.printStackTrace();
                comprovante = null;

            }
        }
        // Once online, this is never null. Both parts are null when there was no response, the
        // status was other than 0 or 2, or parsing failed.
        return new Utils.PassValues<ComprovanteRenovacao>(comprovante,mensagem);
    }


    @Override
    protected Utils.PassValues<ComprovanteRenovacao> doInBackground(LivroEmprestado... params) {
        Utils.PassValues<ComprovanteRenovacao> resultado = null;
        isOnlineWebservice = Webservice.isOnline();
        // Stored before the request so that any later error can still name the book.
        livroEmprestado = params[0];
        if(isOnlineWebservice)
            resultado = renovarWebservice(params[0].getUrlRenovacao());
        return resultado;
    }

    @Override
    protected void onPostExecute(Utils.PassValues<ComprovanteRenovacao> s) {
        if(!isOnlineWebservice) {
            // The offline branch passes a null book, so implementers of erro must accept null.
            activity.erro(contexto.getResources().getString(R.string.msg_conexao_webservice_sem_conexao),null);
            return;
        }

        ComprovanteRenovacao comprovante = null;
        String erro = null;

        if(s != null){
            comprovante = s.getObject();
            erro = s.getMessage();
        }


        // A receipt with an empty book name triggers neither callback.
        if (comprovante != null) {
            if(comprovante.getLivroNome() !=null && !comprovante.getLivroNome().equals(""))
                activity.getComprovanteRenovacao(comprovante);
        } else if (erro != null) {
            activity.erro(erro,livroEmprestado);
        } else {
            activity.erro("Não foi possível renovar o livro",livroEmprestado);
        }
    }

    /**
     * Interface na qual a activity deve implementar
     * para receber o resultado da task
     */
    public interface IGeradorRenovacao{
        public void getComprovanteRenovacao(ComprovanteRenovacao comprovante);
        public void erro(String erro,LivroEmprestado livroTask);
    }
}
