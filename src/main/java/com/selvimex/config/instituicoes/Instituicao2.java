/*
 * Supplies one fixed Instituicao record with id 2 and overrides isListada to false, so it reports
 * that it is not to be listed alongside the others.
 */
package com.selvimex.config.instituicoes;

import com.selvimex.model.Instituicao;

public class Instituicao2 extends InstituicaoPadrao implements IInstituicao {

	@Override
	public Instituicao getInstituicao() {
		return new Instituicao("MG", "Barbacena", "Universitária", "sim",
				"http://biblioteca.faculdade-beta.example", "Faculdade Beta. Campus Sul", "BarbacenaFaculdade Beta. Campus Sul", 2);
	}

	@Override
	public boolean isListada() {
		return false;
	}

}
