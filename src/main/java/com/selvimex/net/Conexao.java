/*
 * Static helpers that ask ConnectivityManager about the active network: whether it is connected,
 * and what type it is. Each call reads getActiveNetworkInfo afresh, so no state is kept.
 */
package com.selvimex.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's own network state.
 */
public final class Conexao {

	public static final int TIPO_CONEXAO_WIFI = ConnectivityManager.TYPE_WIFI;

	private Conexao() {}

	public static boolean isConectado(Context context) {
		NetworkInfo rede = getRedeAtiva(context);
		// A network can be active and still not connected, so both checks are needed.
		return rede != null && rede.isConnected();
	}

	/**
	 * ConnectivityManager's type of the active network, or -1 with none.
	 */
	public static int getTipoConexao(Context context) {
		NetworkInfo rede = getRedeAtiva(context);
		return rede != null ? rede.getType() : -1;
	}

	private static NetworkInfo getRedeAtiva(Context context) {
		ConnectivityManager gerenciador = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return gerenciador.getActiveNetworkInfo();
	}

}
