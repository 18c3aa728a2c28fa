/*
 * Value object describing one institution, filled once through the constructor and afterwards
 * exposed only through getters.
 */
package com.selvimex.model;

public class Instituicao {
	
	private String uf;
	private String cidade;
	private String tipo;
	private String acervo;
	private String url;
	private String nome;
	private String ordem;
	private int id;
	
	/**
	 * Argument order is uf, cidade, tipo, acervo, url, nome, ordem, id; callers pass them by
	 * position, so swapping two of the strings still compiles.
	 */
	public Instituicao (String uf, String cidade, String tipo, String acervo, String url, String nome, String ordem, int id) {
		this.uf = uf;
		this.cidade = cidade;
		this.tipo = tipo;
		this.acervo = acervo;
		this.url = url;
		this.nome = nome;
		this.ordem = ordem;
		this.id = id;
	}
	
	public int getId() {
		return this.id;
	}
	
	public String getOrdem() {
		return this.ordem;
	}
	
	public String getUf() {
		return uf;
	}
	
	public String getCidade() {
		return cidade;
	}
	
	public String getNome() {
		return nome;
	}
	
	public String getTipo() {
		return tipo;
	}
	
	public String getAcervo() {
		return acervo;
	}
	
	public String getUrl() {
		return url;
	}
	
	@Override
	public String toString() {
		// Gives, for example, "MG - Instituto Alfa - Campus Centro" for the record built by
		// Instituicao1.
		return String.format("%s - %s", this.uf, this.nome);
	}
	
	/**
	 * Joins nome and cidade with a space, e.g. "Faculdade Beta. Campus Sul Barbacena"; unlike
	 * toString it leaves out uf.
	 */
	public String stringToCompare() {
		return this.nome + " " + cidade;
	}

}
