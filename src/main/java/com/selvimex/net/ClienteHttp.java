/*
 * Sends one request through HttpURLConnection and keeps the answer's body as a UTF-8 string. A
 * caller builds it with a URL and a method, adds form fields with addParametro, calls executar,
 * and then reads getTextoResposta, which stays null until executar returns. The fields are sent
 * only when the method is POST.
 */
package com.selvimex.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * One HTTP request to the web service: a GET, or a POST of the form fields added with
 * addParametro. The answer's body is kept as text, error answers included.
 */
public class ClienteHttp {

	/**
	 * Milliseconds allowed both for connecting and for each read; if either is exceeded, executar
	 * throws an IOException.
	 */
	private static final int TEMPO_LIMITE = 15000;

	private String url;
	private String metodo;
	private StringBuilder parametros = new StringBuilder();
	private String textoResposta;

	public ClienteHttp(String url, String metodo) {
		this.url = url;
		this.metodo = metodo;
	}

	/**
	 * Joins the pairs as URL-encoded name=value, with & between pairs; for example, nome "a b"
	 * with valor "x" gives a+b=x.
	 */
	public void addParametro(String nome, String valor) throws IOException {
		if (parametros.length() > 0)
			parametros.append('&');
		parametros.append(URLEncoder.encode(nome, "UTF-8")).append('=')
				.append(URLEncoder.encode(valor, "UTF-8"));
	}

	public void executar() throws IOException {
		HttpURLConnection conexao = (HttpURLConnection) new URL(url).openConnection();
		try {
			conexao.setConnectTimeout(TEMPO_LIMITE);
			conexao.setReadTimeout(TEMPO_LIMITE);
			conexao.setRequestMethod(metodo);
			if ("POST".equals(metodo)) {
				conexao.setDoOutput(true);
				conexao.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream saida = conexao.getOutputStream();
				saida.write(parametros.toString().getBytes("UTF-8"));
				saida.close();
			}
			// For status 400 and up the body is in the error stream, so the error text is read
			// instead of letting getInputStream throw.
			InputStream entrada = conexao.getResponseCode() >= 400 ? conexao.getErrorStream() : conexao.getInputStream();
			ByteArrayOutputStream corpo = new ByteArrayOutputStream();
			// getErrorStream can give null when there is no body, and the text is then empty.
			if (entrada != null) {
				byte[] buffer = new byte[4096];
				int lidos;
				while ((lidos = entrada.read(buffer)) != -1)
					corpo.write(buffer, 0, lidos);
				entrada.close();
			}
			textoResposta = corpo.toString("UTF-8");
		} finally {
			conexao.disconnect();
		}
	}

	public String getTextoResposta() {
		return textoResposta;
	}

}
