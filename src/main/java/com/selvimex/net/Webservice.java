package com.selvimex.net;

import com.selvimex.util.Constantes;

import java.io.IOException;

/**
 * State of the library's web service.
 */
public final class Webservice {

	private Webservice() {}

	/**
	 * Whether the web service at Constantes.URL_WEB_SERVICE answers now. Makes a request: call it
	 * off the main thread.
	 */
	public static boolean isOnline() {
		try {
			new ClienteHttp(Constantes.URL_WEB_SERVICE, "GET").executar();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

}
