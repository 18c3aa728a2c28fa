package com.selvimex;

import static org.junit.Assert.assertEquals;

import com.selvimex.model.LivroEmprestado;

import org.junit.Test;

import java.util.Calendar;

/** The days left of a loan and its fine, counted from the start of today. */
public class LivroEmprestadoTest {

    private static LivroEmprestado venceEm(int dias) {
        Calendar data = Calendar.getInstance();
        data.set(Calendar.HOUR_OF_DAY, 0);
        data.set(Calendar.MINUTE, 0);
        data.set(Calendar.SECOND, 0);
        data.set(Calendar.MILLISECOND, 0);
        data.add(Calendar.DATE, dias);
        LivroEmprestado livro = new LivroEmprestado();
        livro.setDataDevolucao(data.getTime());
        return livro;
    }

    @Test
    public void diasQueFaltamEMulta() {
        int[] dias = {10, 1, 0, -1, -3};
        double[] multas = {0, 0, 0, 0.5, 1.5};
        for (int i = 0; i < dias.length; i++) {
            LivroEmprestado livro = venceEm(dias[i]);
            assertEquals(dias[i], livro.getNumeroDiasFaltando());
            assertEquals(multas[i], livro.getValorMulta(), 0.0001);
        }
    }
}
