/*
 * Supplies one fixed Instituicao record, with id 1 and an empty ordem string, and is listed
 * because it inherits isListada from InstituicaoPadrao.
 */
package com.selvimex.config.instituicoes;

import com.selvimex.model.Instituicao;

public class Instituicao1 extends InstituicaoPadrao implements IInstituicao {

	@Override
	public Instituicao getInstituicao() {
		return new Instituicao("MG", "Barbacena", "Pública", "sim",
				"http://biblioteca.instituicao-alfa.example",
				"Instituto Alfa - Campus Centro", "", 1);
	}

}
