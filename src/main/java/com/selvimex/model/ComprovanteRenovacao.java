/*
 * Holds one renewal receipt: the patron's name and matrícula, the book's id and name, the return
 * date, and the date and time of the renewal request. Only the book's id and name and the return
 * date have getters; the patron fields and the request date and time can be set but not read back
 * through this class.
 */
package com.selvimex.model;

import java.util.Date;

/**
 * Renewal receipt. The date and the time of the request are kept as separate Date fields, each
 * set on its own.
 */
public class ComprovanteRenovacao {

	private String usuarioNome;
	private String matricula;
	private String livroId;
	private String livroNome;
	private Date dataDevolucao;
	private Date dataPedidoRenovacao;
	private Date horaPedidoRenovacao;

	public void setUsuarioNome(String usuarioNome) {
		this.usuarioNome = usuarioNome;
	}

	public void setMatricula(String matricula) {
		this.matricula = matricula;
	}

	public String getLivroId() {
		return livroId;
	}

	public void setLivroId(String livroId) {
		this.livroId = livroId;
	}

	public String getLivroNome() {
		return livroNome;
	}

	public void setLivroNome(String livroNome) {
		this.livroNome = livroNome;
	}

	public Date getDataDevolucao() {
		return dataDevolucao;
	}

	public void setDataDevolucao(Date dataDevolucao) {
		this.dataDevolucao = dataDevolucao;
	}

	public void setDataPedidoRenovacao(Date dataPedidoRenovacao) {
		this.dataPedidoRenovacao = dataPedidoRenovacao;
	}

	public void setHoraPedidoRenovacao(Date horaPedidoRenovacao) {
		this.horaPedidoRenovacao = horaPedidoRenovacao;
	}

}
