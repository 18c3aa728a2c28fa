/*
 * Ends the session on the web service in the background and hands the server's message to the
 * hosting IGeradorLogout. The session token comes from Preferencias.getTmp; with no token, a local
 * message is returned and no request is made. Any path that yields no message reaches logout as
 * null: service offline, null response, error codes other than 0 and 2, or bad JSON.
 */
package com.selvimex.net.task;

import android.content.Context;
import android.os.AsyncTask;

import com.selvimex.net.Webservice;
import com.selvimex.util.Preferencias;
import com.selvimex.util.Requests;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskLogout extends AsyncTask<Void, Integer, String> {

	private IGeradorLogout activity;
	private Context contexto;
	private boolean isOnlineWebservice;

	/**
	 * The context must implement IGeradorLogout, because the result is delivered back through it.
	 */
	public TaskLogout(Context context) {
		this.contexto = context;
		if(!(context instanceof IGeradorLogout)) {
			throw new IllegalArgumentException("Context nao é um IGeradorLogout");
		}
		this.activity = (IGeradorLogout) context;
	}

	private String logoutWebservice(Void... param) {
		Preferencias pref = new Preferencias(this.contexto);
		int id = pref.getBibliotecaEscolhidaId();
		String tmp = pref.getTmp();
		String mensagem = null;
		// se não se está logado, retorna a mensagem
		if (tmp == null) {
			mensagem = "Você já está deslogado.";
		} else {
			// obtem o json do servidor
			String json = Requests.LOGOUT(id, tmp);
			if (json != null) {
				JSONObject jsonObj;
				// tenta converter a string retornada em um objeto json
				try {
					jsonObj = new JSONObject(json);

					// verifica se existe a flag "erro" dentro do objeto json
					int error = 0;
					if (jsonObj.has("error")) {
						error = jsonObj.getInt("error");
					}
					// se nao existir um erro, processa a resposta
					if (error == 0) {
						JSONObject dados = jsonObj.getJSONObject("dados");
						mensagem = dados.getString("mensagem");
					} else if (error == 2) {
						JSONObject dados = jsonObj.getJSONObject("dados");
						mensagem = dados.getString("mensagem");
					}
				} catch (JSONException e) {
					System.err.println("LOGOUT ERROR JSON :" + e);
				}
			}
		}
		// Null here means no message was obtained; the non-null cases are the local
		// already-logged-out text or a server message.
		return mensagem;
	}

	@Override
	protected String doInBackground(Void... params) {
		this.isOnlineWebservice = Webservice.isOnline();
		if(this.isOnlineWebservice) {
			return this.logoutWebservice(params);
		} else {
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// Called in every case, including when the result is null.
		this.activity.logout(result);
	}

	public interface IGeradorLogout {
		public void logout(String mensagem);
		public void erroLogout();
		public void erro(String msg);
	}
	
}
