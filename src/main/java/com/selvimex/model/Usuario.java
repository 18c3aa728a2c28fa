package com.selvimex.model;

/**
 * Patron of the library. The login is the matrícula.
 */
public class Usuario {

	private String login;
	private String senha;
	private String nome;

	public Usuario(String login, String senha) {
		this.login = login;
		this.senha = senha;
	}

	public String getLogin() {
		return login;
	}

	public String getSenha() {
		return senha;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

}
