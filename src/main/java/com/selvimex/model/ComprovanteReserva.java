/*
 * Plain mutable holder for a reservation receipt: the user name, the book name, and the request's
 * date and time kept as two separate Date fields. Setters store the references as given, with no
 * validation or defaults, so unset fields stay null.
 */
package com.selvimex.model;

import java.util.Date;

public class ComprovanteReserva {

	private String usuarioNome;
	private String livroNome;
	private Date dataPedidoReserva;
	private Date horaPedidoReserva;

	public String getUsuarioNome() {
		return usuarioNome;
	}

	public void setUsuarioNome(String usuarioNome) {
		this.usuarioNome = usuarioNome;
	}

	public String getLivroNome() {
		return livroNome;
	}

	public void setLivroNome(String livroNome) {
		this.livroNome = livroNome;
	}

	public Date getDataPedidoReserva() {
		return dataPedidoReserva;
	}

	public void setDataPedidoReserva(Date dataPedidoReserva) {
		this.dataPedidoReserva = dataPedidoReserva;
	}

	public Date getHoraPedidoReserva() {
		return horaPedidoReserva;
	}

	public void setHoraPedidoReserva(Date horaPedidoReserva) {
		this.horaPedidoReserva = horaPedidoReserva;
	}

}
