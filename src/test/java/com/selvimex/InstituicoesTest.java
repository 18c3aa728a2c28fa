/*
 * Reads the configured institutions without Android or the web service, so it runs as plain JUnit.
 * It checks lookup by id, the full list, and the listed subset.
 */
package com.selvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selvimex.model.Instituicao;
import com.selvimex.util.Instituicoes;

import org.junit.Test;

import java.util.List;

/** The configured institutions, one by id, all of them, and the listed ones. */
public class InstituicoesTest {

    @Test
    public void instituicoesPorIdTodasEListadas() {
        assertEquals("Instituto Alfa - Campus Centro", Instituicoes.getInstituicao(1).getNome());
        assertEquals(2, Instituicoes.getInstituicao(2).getId());
        // An unknown id gives null rather than an exception.
        assertNull(Instituicoes.getInstituicao(3));
        List<Instituicao> todas = Instituicoes.getAllInstituicoes();
        assertEquals(2, todas.size());
        assertEquals("Faculdade Beta. Campus Sul", todas.get(1).getNome());
        // Only library 1 is listed out of two, which is the single entry the chooser offers.
        List<Instituicao> listadas = Instituicoes.getInstituicoesListadas();
        assertEquals(1, listadas.size());
        assertEquals(1, listadas.get(0).getId());
    }
}
