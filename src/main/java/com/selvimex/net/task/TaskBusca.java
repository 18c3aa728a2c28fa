/*
 * Runs a book search against the web service on a background thread and reports the outcome to the
 * hosting Activity through IBuscaLivros. The constructor reads the page size and the default
 * search type from Preferencias. doInBackground checks that the service is reachable;
 * pesquisarWebService then fetches JSON, checks its error field and maps it into Livro objects
 * with Gson. onPostExecute runs on the UI thread. It turns an offline service or a null result
 * into erro plus errorAtualizarLivros; otherwise it passes the list and its count to
 * atualizarListaLivros.
 */
package com.selvimex.net.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selvimex.R;
import com.selvimex.model.Livro;
import com.selvimex.net.Webservice;
import com.selvimex.util.Preferencias;
import com.selvimex.util.Requests;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskBusca extends AsyncTask<String, Integer, List<Livro>> {

	private int numeroLivros;
	private Context contexto;
	private String tipoPesquisa;
	private IBuscaLivros activity;
	private int numeroResultadosPagina;
	private boolean isOnlineWebservice;

	public TaskBusca(Context context){
		// Starting value sent with the request as numeroLivros; after a successful search it is
		// replaced by the number of books returned.
		this.numeroLivros = 100;
		this.contexto = context;
		// The context must be both an Activity and an IBuscaLivros, because results are delivered
		// to it through those callbacks.
		if(!(context instanceof Activity)) {
			throw new IllegalArgumentException("contexto não é uma instancia de Activity");
		}
		if(!(context instanceof IBuscaLivros)) {
			throw new IllegalArgumentException("contexto não é uma instancia de IBuscaLivros");
		}
		this.activity = (IBuscaLivros) context;
		Preferencias pref = new Preferencias(context);
		this.numeroResultadosPagina = pref.getNumeroResultadosPagina();
		this.tipoPesquisa = pref.getTipoPesquisaPadraoAsStringValue();
	}

	/**
	 * Metodo para pesquisar pela web service
	 * 
	 * @param params
	 * @return
	 */
	private List<Livro> pesquisarWebService(String... params) {
		String termo = params[0];
		String paginaInicial = params[1];
		String paginaFinal = params[2];
		// params[0], params[1] and params[2] are the term, first page and last page;
		// doInBackground has already checked that at least three were passed.
		String json = Requests.GET_LIVROS(new Preferencias(contexto).getBibliotecaEscolhidaId(), termo,
				paginaInicial, paginaFinal, tipoPesquisa, numeroResultadosPagina, numeroLivros);
		List<Livro> livros = null;
		// A null or empty response, a nonzero error field or malformed JSON all leave livros null,
		// which onPostExecute reports as a connection error.
		if (json != null && !json.equals("")) {
			try {
				JSONObject jsonObj = new JSONObject(json);
				int error = 0;
				if (jsonObj.has("error")) {
					error = jsonObj.getInt("error");
				}
				if (error == 0) {
					livros = getLivros(json);
					if (livros != null) {
						numeroLivros = livros.size();
					}
				}
			} catch (JSONException e) {
				System.err.println("BUSCAR ERROR JSON :");
				e.printStackTrace();
			}
		}
		return livros;
	}

	@Override
	protected List<Livro> doInBackground(String... params) {
		// Stored in a field so that onPostExecute, which runs later on the UI thread, can tell an
		// unreachable service apart from a failed request.
		this.isOnlineWebservice = Webservice.isOnline();
		if (params.length < 3) {
			throw new IllegalArgumentException(
					"Poucos argumentos passados, minimo: texto, pagina atual e proxima pagina");
		}
		if (this.isOnlineWebservice) {
			return this.pesquisarWebService(params);
		} else {
			return null;
		}
	}

	@Override
	protected void onPostExecute(List<Livro> result) {
		if(!this.isOnlineWebservice) {
			this.activity.erro( this.contexto.getResources().getString(
					R.string.msg_conexao_webservice_sem_conexao));
			this.activity.errorAtualizarLivros();
		} else {
			if (result == null) {
				this.activity.erro(this.contexto.getResources().getString(
						R.string.msg_conexao_webservice_sem_conexao));
				this.activity.errorAtualizarLivros();
			} else {
				this.activity.atualizarListaLivros(result, numeroLivros);
			}
		}
	}

	private List<Livro> getLivros(final String json) {
		Log.d("busca", "webservice");
		final Gson gson = new Gson();
		final ResultadoBusca resultado = gson.fromJson(json,
				ResultadoBusca.class);
		// Arrays.asList wraps the parsed array in a fixed-size list, so callers cannot add or
		// remove entries.
		List<Livro> livros = Arrays.asList(resultado.getBooks());
		return livros;
	}

	/**
	 * Gson target for the search response: pag-ini and pag-fim map onto the page fields through
	 * SerializedName, and the other fields match by name.
	 */
	private class ResultadoBusca implements Serializable {
		private String termo;
		@SerializedName("pag-ini")
		private String paginaInicial;
		@SerializedName("pag-fim")
		private String paginaFinal;
		private String tmp;
		private Livro[] books;

		public String getTermo() {
			return termo;
		}

		public String getPaginaInicial() {
			return paginaInicial;
		}

		public String getPaginaFinal() {
			return paginaFinal;
		}

		public String getTmp() {
			return tmp;
		}

		public Livro[] getBooks() {
			return books;
		}
	}

	public interface IBuscaLivros {

		public void atualizarListaLivros(List<Livro> livros, int numLivros);

		public void errorAtualizarLivros();

		public void erro(String msg);

	}

}
