/*
 * Represents one loaned book with its due date, renewal URL, renewal count and cover URL, and
 * derives the days remaining and a fine from the due date. It is Parcelable so it can be passed
 * between Android components. writeToParcel and the Parcel constructor must handle the same fields
 * in the same order: nome, due date as epoch millis, urlRenovacao, numeroRenovacoes, urlCapa.
 */
package com.selvimex.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LivroEmprestado implements Parcelable {

	public static final String EXTRA_LIVRO_ID = "EXTRA_LIVRO_EMPRESTADO";

	/**
	 * Fine charged per overdue day; getValorMulta multiplies it by the number of days late.
	 */
	private final double VALOR_MULTA = 0.50;

	private String id;
	private String nome;
	private Date dataDevolucao;
	private String urlRenovacao;
	private int numeroRenovacoes;
	private String urlCapa;

	public LivroEmprestado() {

	}

	public LivroEmprestado(Parcel in) {
		nome = in.readString();
		// Rebuilds the due date from the millisecond value that writeToParcel wrote.
		dataDevolucao = new Date(in.readLong());
		urlRenovacao = in.readString();
		numeroRenovacoes = in.readInt();
		urlCapa = in.readString();
	}

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public Date getDataDevolucao() {
		return dataDevolucao;
	}

	public void setDataDevolucao(Date dataDevolucao) {
		this.dataDevolucao = dataDevolucao;
	}

	public String getUrlRenovacao() {
		return urlRenovacao;
	}

	public void setUrlRenovacao(String urlRenovacao) {
		this.urlRenovacao = urlRenovacao;
	}

	public int getNumeroRenovacoes() {
		return numeroRenovacoes;
	}

	public void setNumeroRenovacoes(int numeroRenovacoes) {
		this.numeroRenovacoes = numeroRenovacoes;
	}

	public String getUrlCapa() {
		return urlCapa;
	}

	public void setUrlCapa(String urlCapa) {
		this.urlCapa = urlCapa;
	}

	/**
	 * Retorna a data de devolução formatada como String. E.g.: dd/mm/yyyy
	 * 
	 * @return
	 */
	public String getDataDevolucaoAsString() {
		Calendar cal = Calendar.getInstance();
		// dataDevolucao must be set before this is called, because Calendar.setTime reads the
		// date.
		cal.setTime(dataDevolucao);
		// Calendar.MONTH is zero-based, so March (2) is printed as 03.
		return String.format("%02d/%02d/%4d", cal.get(Calendar.DATE),
				cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR), Locale.getDefault());
	}

	/**
	 * Retorna o número de dias até a data de devolução do livro. Caso positivo,
	 * o livro ainda não venceu. Caso negativo, o livro já está em atraso.
	 * 
	 * @return
	 */
	public int getNumeroDiasFaltando() {
		Calendar cal = Calendar.getInstance();
		// Moves today back to midnight, so the difference is counted from the start of the current
		// day.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		double totalMillis = getDataDevolucao().getTime()
				- cal.getTimeInMillis();
		// Rounds up. A due date 1.5 days after midnight gives 2. One 0.5 days before gives 0,
		// because ceil(-0.5) is 0. One 1.5 days before gives -1.
		int totalDias = (int) Math.ceil(totalMillis / DateUtils.DAY_IN_MILLIS);
		return totalDias;
	}

	/**
	 * Retorna o valor da multa do livro. Retorna 0 caso não possua.
	 * 
	 * @return
	 */
	public double getValorMulta() {
		int diasFaltando = this.getNumeroDiasFaltando();
		// Only negative counts are overdue: 3 days late gives 3 * 0.50 = 1.50, while zero or a
		// positive count gives no fine.
		if (diasFaltando < 0) {
			return Math.abs(diasFaltando) * VALOR_MULTA;
		} else {
			return 0.0;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(nome);
		// Dereferences dataDevolucao, so it must be non-null before the object is parceled.
		dest.writeLong(dataDevolucao.getTime());
		dest.writeString(urlRenovacao);
		dest.writeInt(numeroRenovacoes);
		dest.writeString(urlCapa);
	}

	/**
	 * Android's Parcelable contract requires this public static CREATOR field to rebuild instances
	 * from a Parcel.
	 */
	public static final Parcelable.Creator<LivroEmprestado> CREATOR = new Parcelable.Creator<LivroEmprestado>() {
		@Override
		public LivroEmprestado createFromParcel(Parcel parcel) {
			return new LivroEmprestado(parcel);
		}

		@Override
		public LivroEmprestado[] newArray(int size) {
			return new LivroEmprestado[size];
		}
	};

}
