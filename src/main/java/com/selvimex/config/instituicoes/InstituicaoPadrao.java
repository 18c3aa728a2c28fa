/*
 * Base class whose isListada returns true unless a subclass overrides it.
 */
package com.selvimex.config.instituicoes;

abstract class InstituicaoPadrao implements IInstituicao {

	public boolean isListada() {
		return true;
	}

}
