/*
 * Models one book of a search result that can travel between Android components as a Parcelable.
 * Two fields take their values from hyphenated JSON keys. writeToParcel and the Parcel constructor
 * must keep the same field order, because a Parcel is read back by position.
 */
package com.selvimex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One book of a search result, filled by Gson from the "books" array of the web service's answer.
 */
public class Livro implements Parcelable {

	private String codigo;
	private String tipo;
	private String nome;
	/**
	 * The JSON key has a hyphen, which a Java field name cannot have, so the annotation maps it.
	 */
	@SerializedName("nome-completo")
	private String nomeCompleto;
	private String descricao;
	@SerializedName("url-foto")
	private String urlFoto;
	private String status;

	/**
	 * Reads fields in exactly the order writeToParcel writes them.
	 */
	public Livro(Parcel in) {
		codigo = in.readString();
		tipo = in.readString();
		nome = in.readString();
		nomeCompleto = in.readString();
		descricao = in.readString();
		urlFoto = in.readString();
		status = in.readString();
	}

	public String getCodigo() {
		return codigo;
	}

	public String getTipo() {
		return tipo;
	}

	public String getNome() {
		return nome;
	}

	public String getNomeCompleto() {
		return nomeCompleto;
	}

	public String getDescricao() {
		return descricao;
	}

	public String getUrlFoto() {
		return urlFoto;
	}

	public String getStatus() {
		return status;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A new field must be written here and read at the same position in the constructor;
		// otherwise every later field is read shifted by one.
		dest.writeString(codigo);
		dest.writeString(tipo);
		dest.writeString(nome);
		dest.writeString(nomeCompleto);
		dest.writeString(descricao);
		dest.writeString(urlFoto);
		dest.writeString(status);
	}

	/**
	 * Android calls createFromParcel to rebuild a Livro from parcelled extras, and calls newArray
	 * when it needs an array of them.
	 */
	public static final Parcelable.Creator<Livro> CREATOR = new Parcelable.Creator<Livro>() {
		@Override
		public Livro createFromParcel(Parcel parcel) {
			return new Livro(parcel);
		}

		@Override
		public Livro[] newArray(int size) {
			return new Livro[size];
		}
	};

}
