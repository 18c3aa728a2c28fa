/*
 * Each static method calls one web service operation. It encodes the institution id and the
 * operation's parameters into a query string and appends it to an endpoint from Constantes. It
 * then runs a ClienteHttp request and returns the response text. An IOException is printed and
 * turns into a null result, so callers must handle null. POST_LOGIN sends a POST and passes
 * matricula and senha through addParametro instead of the URL; every other method sends a GET with
 * everything in the query.
 */
package com.selvimex.util;

import android.net.Uri;

import com.selvimex.net.ClienteHttp;

import java.io.IOException;

public final class Requests {

    /**
     * The paging bounds are passed as the strings the caller gives, while the result count and
     * total count are converted with String.valueOf.
     */
    public static String GET_LIVROS(int iid, String nome_livro, String pag_ini, String pag_fim,
                                    String tipo_pesquisa, int num_resultados_pag, int total_num_livros) {

        String url;
        // The builder has no scheme or host and serves only to percent-encode the parameters;
        // getEncodedQuery then yields text such as instituicao=2&token=abc, which gets a leading
        // "?".
        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("instituicao", String.valueOf(iid))
                .appendQueryParameter("nome_livro", nome_livro)
                .appendQueryParameter("pag_ini", pag_ini)
                .appendQueryParameter("pag_fim", pag_fim)
                .appendQueryParameter("tipo_pesquisa", tipo_pesquisa)
                .appendQueryParameter("num_resultados_pag", String.valueOf(num_resultados_pag))
                .appendQueryParameter("total_num_livros", String.valueOf(total_num_livros));

        String query = "?" + builder.build().getEncodedQuery();
        url = Constantes.URL_WEB_SERVICE_BUSCA + query;

        String textoResposta = null;
        // The response text is available only after executar returns; if the request fails,
        // textoResposta stays null.
        try {
            ClienteHttp clienteHttp = new ClienteHttp(url, "GET");
            clienteHttp.executar();
            textoResposta = clienteHttp.getTextoResposta();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return textoResposta;
    }

    /**
     * Sends the session token in the query string together with the institution id.
     */
    public static String GET_EXTRATO(int iid, String token) {
        String url;
        Uri.Builder builder = new Uri.Builder();
        builder
                .appendQueryParameter("instituicao", String.valueOf(iid))
                .appendQueryParameter("token", token);

        String query = "?" + builder.build().getEncodedQuery();
        url = Constantes.URL_WEB_SERVICE_EXTRATO + query;

        String textoResposta = null;
        try {
            ClienteHttp clienteHttp = new ClienteHttp(url, "GET");
            clienteHttp.executar();
            textoResposta = clienteHttp.getTextoResposta();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return textoResposta;
    }

    /**
     * mfn tells the renewal endpoint which borrowed item to renew.
     */
    public static String RENOVAR(int iid, String token, String mfn) {
        String url;
        Uri.Builder builder = new Uri.Builder();
        builder
                .appendQueryParameter("instituicao", String.valueOf(iid))
                .appendQueryParameter("token", token)
                .appendQueryParameter("mfn", mfn);

        String query = "?" + builder.build().getEncodedQuery();
        url = Constantes.URL_WEB_SERVICE_RENOVAR_LIVRO + query;

        String textoResposta = null;
        try {
            ClienteHttp clienteHttp = new ClienteHttp(url, "GET");
            clienteHttp.executar();
            textoResposta = clienteHttp.getTextoResposta();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return textoResposta;
    }

    /**
     * tit is passed as given to the reservation endpoint.
     */
    public static String RESERVAR(int iid, String token, String tit) {
        String url;
        Uri.Builder builder = new Uri.Builder();
        builder
                .appendQueryParameter("instituicao", String.valueOf(iid))
                .appendQueryParameter("token", token)
                .appendQueryParameter("tit", tit);

        String query = "?" + builder.build().getEncodedQuery();
        url = Constantes.URL_WEB_SERVICE_RESERVAR_LIVRO + query;

        String textoResposta = null;
        try {
            ClienteHttp clienteHttp = new ClienteHttp(url, "GET");
            clienteHttp.executar();
            textoResposta = clienteHttp.getTextoResposta();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return textoResposta;
    }

    /**
     * Takes the same parameters as RENOVAR but sends them to the endpoint that removes a
     * reservation.
     */
    public static String REMOVER_RESERVA(int iid, String token, String mfn) {
        String url;
        Uri.Builder builder = new Uri.Builder();
        builder
                .appendQueryParameter("instituicao", String.valueOf(iid))
                .appendQueryParameter("token", token)
                .appendQueryParameter("mfn", mfn);

        String query = "?" + builder.build().getEncodedQuery();
        url = Constantes.URL_WEB_SERVICE_ELIMINAR_RESERVA + query;

        String textoResposta = null;
        try {
            ClienteHttp clienteHttp = new ClienteHttp(url, "GET");
            clienteHttp.executar();
            textoResposta = clienteHttp.getTextoResposta();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return textoResposta;
    }

    /**
     * Sends the token to the logout endpoint; only the raw response text is returned.
     */
    public static String LOGOUT(int iid, String token) {
        String url;
        Uri.Builder builder = new Uri.Builder();
        builder
                .appendQueryParameter("instituicao", String.valueOf(iid))
                .appendQueryParameter("token", token);

        String query = "?" + builder.build().getEncodedQuery();
        url = Constantes.URL_WEB_SERVICE_LOGOUT + query;

        String textoResposta = null;
        try {
            ClienteHttp clienteHttp = new ClienteHttp(url, "GET");
            clienteHttp.executar();
            textoResposta = clienteHttp.getTextoResposta();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return textoResposta;
    }

    /**
     * Only the institution id goes into the URL; the credentials travel as ClienteHttp parameters.
     */
    public static String POST_LOGIN(int iid, String matricula, String senha) {
        String url;
        Uri.Builder builder = new Uri.Builder();
        builder
                .appendQueryParameter("instituicao", String.valueOf(iid));

        String query = "?" + builder.build().getEncodedQuery();
        url = Constantes.URL_WEB_SERVICE_LOGIN + query;

        String textoResposta = null;
        try {
            ClienteHttp clienteHttp = new ClienteHttp(url, "POST");

			/*adciona-se os parametros*/
            clienteHttp.addParametro("matricula", matricula);
            // Both parameters must be added before executar, since executar performs the request.
            clienteHttp.addParametro("senha", senha);

			/*faz-se o request*/
            clienteHttp.executar();

            textoResposta = clienteHttp.getTextoResposta();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return textoResposta;
    }
}
