package com.selvimex.net.task;

import android.content.Context;
import android.os.AsyncTask;

import com.selvimex.R;
import com.selvimex.model.Usuario;
import com.selvimex.net.Webservice;
import com.selvimex.util.Preferencias;
import com.selvimex.util.Requests;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in to the chosen library. The result is the token string, or null on any failure.
 */
public class TaskLogin extends AsyncTask<Usuario, Integer, String> {

	// acao
	private ILogin activity;
	// contexto
	private Context contexto;
	// indica se o webservice esta acessivel
	private boolean isOnlineWebservice;
	// usuario a ser logado
	private Usuario usuario;

	public TaskLogin(Context context) {
		this.contexto = context;
		if(!(context instanceof ILogin)) {
			throw new IllegalArgumentException("Context nao é um ILogin");
		}
		this.activity = (ILogin) context;
	}
	
	private String logarWebservice(Usuario... params) {
		// obtem o usuario da lista de parametros
		this.usuario = params[0];
		// realiza a chamada REST
		String json = Requests.POST_LOGIN(new Preferencias(this.contexto).getBibliotecaEscolhidaId(),
				this.usuario.getLogin(), this.usuario.getSenha());
		String resultado = null;
		if (json != null) {
			JSONObject jsonObj;
			try {
				// tenta converter a string de retorno em um objeto json
				jsonObj = new JSONObject(json);
				// procura a chave "error" no json retornado
				int error = 0;
				if (jsonObj.has("error")) {
					error = jsonObj.getInt("error");
				}
				// se nao existir erro em nossa requisicao segue o fluxo
				if (error == 0) {
					// pega o objeto "dados" da resposta
					JSONObject jsonObjDados = jsonObj.getJSONObject("dados");
					// pega o token
					resultado = jsonObjDados.get("token").toString();
				}
			} catch (JSONException e) {
				System.err.println("LOGIN: ERROR JSON" + e);
			}
		}
		return resultado;
	}

	@Override
	protected String doInBackground(Usuario... params) {
		this.isOnlineWebservice = Webservice.isOnline();
		if(this.isOnlineWebservice) {
			return this.logarWebservice(params);
		} else {
			return null;
		}
	}

	@Override
	protected void onPostExecute(String tmp) {
		// Returning here keeps login from being called while offline.
		if(!this.isOnlineWebservice) {
			this.activity.erro( this.contexto.getResources().getString(
					R.string.msg_conexao_webservice_sem_conexao));
			this.activity.erroLogin();
			return;
		} else if (tmp == null) {
			this.activity.erroLogin();
		}
		this.activity.login(tmp);
	}

	public interface ILogin {
		public void login(String token);
		public void erroLogin();
		public void erro(String msg);
	}

}
