package com.selvimex.config;

/**
 * Classe com configuracoes a serem carregadas no app.
 *
 */
public final class Config {

	/**
	 * Default institution id. Instituicao1 is built with id 1.
	 */
	public static final int ID_INSTITUICAO_DEFAULT = 1;

	/**
	 * Flag for showing library selection.
	 */
	public static final boolean MOSTRAR_ESCOLHER_BIBLIOTECA = true;

}
