package com.selvimex.config.instituicoes;

import com.selvimex.model.Instituicao;

/**
 * Configured institution: supplies its data and whether it is shown in listings.
 */
public interface IInstituicao {
	
	public Instituicao getInstituicao();
	
	/**
	 * Verifica se essa instituicao deve ser listada junto as demais
	 * @return
	 */
	public boolean isListada();
	
	
	
}
