package com.selvimex.net.task;

import android.content.Context;
import android.os.AsyncTask;

import com.selvimex.R;
import com.selvimex.model.Extrato;
import com.selvimex.model.LivroEmprestado;
import com.selvimex.model.LivroReservado;
import com.selvimex.net.Webservice;
import com.selvimex.util.Preferencias;
import com.selvimex.util.Requests;
import com.selvimex.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the user's statement for the chosen library, using the stored tmp value.
 */
public class TaskExtrato extends AsyncTask<Void, Integer, Extrato> {

	private IGeradorExtrato activity;
	private Context contexto;
	private boolean isOnlineWebservice;
	
	/**
	 * Lets the callback differ from the context. The other constructor requires the context itself
	 * to implement IGeradorExtrato.
	 */
	public TaskExtrato(Context context, IGeradorExtrato activity) {
		this.contexto = context;
		this.activity = activity;
	}

	public TaskExtrato(Context context) {
		this.contexto = context;
		if(!(context instanceof IGeradorExtrato)) {
			throw new IllegalArgumentException("Context nao é um IGeradorExtrato");
		}
		this.activity = (IGeradorExtrato) context;
	}

	private Extrato gerarWebservice(Void... param) {
		// obtem o json do servidor
		Preferencias pref = new Preferencias(this.contexto);
		int id = pref.getBibliotecaEscolhidaId();
		String tmp = pref.getTmp();
		String json = Requests.GET_EXTRATO(id, tmp);
		Extrato extrato = null;

		// Only null is skipped here. An empty string makes JSONObject throw, and the result stays
		// null.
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
					// Assigned before parsing. A JSONException further on drops it, so the error
					// callbacks run.
					extrato = new Extrato();
					JSONObject dados = jsonObj.getJSONObject("dados");

					// livros atualmente emprestados
					ArrayList<LivroEmprestado> livrosEmprestados = new ArrayList<LivroEmprestado>();
					JSONArray ja = dados.getJSONArray("livros-emprestados");
					for (int i = 0; i < ja.length(); i++) {
						// Items must be JSON objects. Anything else throws ClassCastException,
						// which is not a JSONException.
						JSONObject item = (JSONObject) ja.get(i);
						// cria o objeto livro emprestado
						LivroEmprestado le = new LivroEmprestado();
						// obtem o id, nome, link de renovacao e data de
						// devolucao
						le.setId(item.getString("id"));
						le.setNome(item.getString("nome"));
						le.setUrlRenovacao(item.getString("mfn-renovar"));
						le.setDataDevolucao(Utils.stringToDate(item
								.getString("data-devolucao")));
						// adiciona o livro emprestado a lista
						livrosEmprestados.add(le);
					}
					// livros atualmente reservados
					ArrayList<LivroReservado> livrosReservados = new ArrayList<>();
					// Both "livros-emprestados" and "livros-reservados" must be present, even when
					// empty.
					JSONArray jaReserva = dados.getJSONArray("livros-reservados");
					for (int i = 0; i < jaReserva.length(); i++) {
						JSONObject item = (JSONObject) jaReserva.get(i);
						LivroReservado le = new LivroReservado();
						le.setNome(item.getString("nome"));
						le.setIdentificadorEliminar(item.getString("mfn-eliminar"));
						le.setDataReserva(Utils.stringToDate(item
								.getString("data-reserva")));
						livrosReservados.add(le);
					}

					// adiciona dados ao extrato
					extrato.setNome(dados.getString("nome"));
					extrato.setMatricula(dados.getString("matricula"));
					extrato.setDataEmissao(dados.getString("data-emissao"));
					extrato.setLivrosEmprestados(livrosEmprestados);
					extrato.setLivrosReservados(livrosReservados);
				}
			} catch (JSONException e) {
				System.err.println("EXTRATO ERROR JSON :" + e);
				extrato = null;
			}
		}
		return extrato;
	}

	@Override
	protected Extrato doInBackground(Void... params) {
		this.isOnlineWebservice = Webservice.isOnline();
		if(this.isOnlineWebservice) {
			return this.gerarWebservice(params);
		} else {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Extrato result) {
		if(!this.isOnlineWebservice) {
			this.activity.erro( this.contexto.getResources().getString(
					R.string.msg_conexao_webservice_sem_conexao));
			this.activity.erroExtrato();
		} else {
			// so atualiza o extrato se ele tiver o nome do usuario
			if (result != null) {
				// A result with a null or empty nome calls neither atualizarExtrato nor
				// erroExtrato.
				if(result.getNome() != null && !result.getNome().equals("")) {
					this.activity.atualizarExtrato(result);
				}
			} else {
				this.activity.erro( "Não foi possível obter o extrato");
				this.activity.erroExtrato();
			}
		}
	}

	public interface IGeradorExtrato {
		public void atualizarExtrato(Extrato extrato);
		public void erroExtrato();
		public void erro(String msg);
		public void loginRequerido();
	}
	
}
