/*
 * Represents one reserved book: its name, its reservation date and an identificadorEliminar
 * string. It is Parcelable, but only nome and dataReserva go through the parcel, in that order. A
 * copy rebuilt by CREATOR therefore has identificadorEliminar null.
 */
package com.selvimex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class LivroReservado implements Parcelable {

	private String nome;
	private Date dataReserva;
	private String identificadorEliminar;

	public LivroReservado() {
		
	}
	
	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public Date getDataReserva() {
		return dataReserva;
	}

	public void setDataReserva(Date dataReserva) {
		this.dataReserva = dataReserva;
	}

	public String getIdentificadorEliminar() {
		return identificadorEliminar;
	}

	public void setIdentificadorEliminar(String identificadorEliminar) {
		this.identificadorEliminar = identificadorEliminar;
	}

	public LivroReservado(Parcel in) {
		this.nome = in.readString();
		// Reads fields back in the same order writeToParcel writes them, with the date restored
		// from epoch milliseconds.
		this.dataReserva = new Date(in.readLong());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(nome);
		// Dereferences dataReserva, so it must be set before the object is parceled.
		dest.writeLong(dataReserva.getTime());
	}
	
	/**
	 * Required public static CREATOR field that Android uses to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<LivroReservado> CREATOR = new Parcelable.Creator<LivroReservado>() {
		@Override
		public LivroReservado createFromParcel(Parcel source) {
			return new LivroReservado(source);
		}

		@Override
		public LivroReservado[] newArray(int size) {
			return new LivroReservado[size];
		}

	};

	@Override
	public int describeContents() {
		return 0;
	}

}
