/*
 * Carries a patron's statement through plain getters and setters: the name, the matrícula, the
 * issue date kept as text rather than as a Date, and two lists, one of loaned books and one of
 * reserved books.
 */
package com.selvimex.model;

import java.util.List;

/**
 * Patron's statement: who, when it was issued, the books on loan and the books reserved.
 */
public class Extrato {

	private String nome;
	private String matricula;
	private String dataEmissao;
	private List<LivroEmprestado> livrosEmprestados;
	private List<LivroReservado> livrosReservados;

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getMatricula() {
		return matricula;
	}

	public void setMatricula(String matricula) {
		this.matricula = matricula;
	}

	public String getDataEmissao() {
		return dataEmissao;
	}

	public void setDataEmissao(String dataEmissao) {
		this.dataEmissao = dataEmissao;
	}

	public List<LivroEmprestado> getLivrosEmprestados() {
		return livrosEmprestados;
	}

	/**
	 * Stores the caller's list reference as it is, so later changes made through that reference
	 * show here too.
	 */
	public void setLivrosEmprestados(List<LivroEmprestado> livrosEmprestados) {
		this.livrosEmprestados = livrosEmprestados;
	}

	public List<LivroReservado> getLivrosReservados() {
		return livrosReservados;
	}

	public void setLivrosReservados(List<LivroReservado> livrosReservados) {
		this.livrosReservados = livrosReservados;
	}

}
