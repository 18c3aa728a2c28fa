/*
 * Robolectric tests of book search on the main screen against the stub web service: results with
 * their status icons, paging, opening a book's details, and reserving. Queries are typed into the
 * toolbar's SearchView, and each test waits until the search progress view is gone before reading
 * the list. The failure cases stop the stub, make it answer with empty bodies, or remove the
 * active network, and check the toast each case shows.
 */
package com.selvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.selvimex.model.Livro;
import com.selvimex.util.Requests;

import org.junit.Test;

/** Search, paging, a book's details and reserving, with the answers the tasks handle. */
public class BuscaTest extends AppTeste {

    /**
     * setQuery with true submits the query as pressing Enter would; this needs the toolbar's menu
     * to be built already, which abrirPrincipal waits for.
     */
    private void buscar(MainActivity main, String texto) {
        Toolbar toolbar = main.findViewById(R.id.toolbar_main);
        SearchView campo = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        campo.setQuery(texto, true);
        esperarBusca(main);
    }

    private void esperarBusca(MainActivity main) {
        esperar(() -> main.findViewById(R.id.layout_busca_progress).getVisibility() == View.GONE);
    }

    private ListView lista(MainActivity main) {
        return main.findViewById(R.id.listView_livros_buscados);
    }

    private Livro livro(MainActivity main, int posicao) {
        return (Livro) lista(main).getAdapter().getItem(posicao);
    }

    /**
     * Robolectric records which drawable resource an image came from, so the status is compared as
     * a resource id.
     */
    private int status(View item) {
        ImageView imagem = item.findViewById(R.id.item_livro_busca_imagem_status);
        return shadowOf(imagem.getDrawable()).getCreatedFromResId();
    }

    /**
     * The stub returns three books for "java", each with a different status icon in this order,
     * and "java & dados" narrows the result to one book.
     */
    @Test
    public void buscaMostraCadaLivroComSeuStatus() throws Exception {
        MainActivity main = abrirPrincipal();
        buscar(main, "java");
        ListView lista = lista(main);
        assertEquals(View.VISIBLE, lista.getVisibility());
        assertEquals(3, lista.getAdapter().getCount());
        int[] esperados = {R.drawable.consulta_local, R.drawable.extraviado, R.drawable.disponivel};
        for (int i = 0; i < 3; i++)
            assertEquals(esperados[i], status(lista.getAdapter().getView(i, null, lista)));
        assertEquals("Programação em Java", texto(lista.getChildAt(0), R.id.item_livro_busca_nome_livro));
        assertEquals("1", texto(main, R.id.label_pagina_numero));
        ImageView capa = lista.getChildAt(0).findViewById(R.id.item_livro_busca_imagem_capa);
        // The cover appears only after its image arrives, so the test waits for the drawable
        // instead of asserting at once.
        esperar(() -> capa.getDrawable() != null);

        buscar(main, "java & dados");
        assertEquals(1, lista(main).getAdapter().getCount());
        assertEquals("Estruturas de Dados em Java", livro(main, 0).getNome());
    }

    /**
     * Walks the failure cases in order: Next with no query, a query with no results, the stub
     * stopped, the stub answering empty bodies, and no active network; the last case gets the
     * internet message instead of the web service one.
     */
    @Test
    public void buscaSemResultadoSemTextoSemConexaoOuForaDoAr() throws Exception {
        MainActivity main = abrirPrincipal();
        main.findViewById(R.id.btn_proxima).performClick();
        esperarToast(main.getString(R.string.msg_forneca_texto_busca));

        buscar(main, "astronomia");
        assertEquals(0, lista(main).getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.textview_status_pesquisa).getVisibility());

        foraDoAr();
        buscar(main, "java");
        esperarToast(main.getString(R.string.msg_conexao_webservice_sem_conexao));
        assertEquals(View.VISIBLE, main.findViewById(R.id.textview_status_pesquisa).getVisibility());

        semResposta();
        buscar(main, "java");
        esperarToast(main.getString(R.string.msg_conexao_webservice_sem_conexao));

        // With no active network, Conexao.isConectado returns false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        buscar(main, "java");
        esperarToast(main.getString(R.string.msg_conexao_internet_sem_conexao));
    }

    /**
     * With two results per page, the three "java" books give two rows on page 1 and one on page 2.
     * Previous is disabled on page 1; on page 2, Next only shows a toast and the page number stays
     * at 2.
     */
    @Test
    public void paginasAnteriorEProxima() throws Exception {
        preferencias().setNumeroResultadosPagina(2);
        MainActivity main = abrirPrincipal();
        buscar(main, "java");
        View anterior = main.findViewById(R.id.btn_anterior);
        assertEquals(2, lista(main).getAdapter().getCount());
        assertFalse(anterior.isEnabled());

        main.findViewById(R.id.btn_proxima).performClick();
        esperarBusca(main);
        assertEquals("2", texto(main, R.id.label_pagina_numero));
        assertEquals(1, lista(main).getAdapter().getCount());
        assertEquals("Estruturas de Dados em Java", livro(main, 0).getNome());
        assertTrue(anterior.isEnabled());

        main.findViewById(R.id.btn_proxima).performClick();
        esperarToast(main.getString(R.string.msg_nao_ha_mais_resultados_para_esta_busca));
        assertEquals("2", texto(main, R.id.label_pagina_numero));

        anterior.performClick();
        esperarBusca(main);
        assertEquals("1", texto(main, R.id.label_pagina_numero));
        assertEquals("Programação em Java", livro(main, 0).getNome());
        assertFalse(anterior.isEnabled());
    }

    /**
     * Tapping the first row starts an Intent with the LIVRO_INFORMACOES action; abrir resolves it
     * and launches the screen with the extras carried through a Parcel.
     */
    @Test
    public void tocarUmLivroAbreSeusDetalhes() throws Exception {
        MainActivity main = abrirPrincipal();
        buscar(main, "java programacao");
        lista(main).getChildAt(0).performClick();
        Intent intent = proximaAtividade(main);
        assertIntent("com.selvimex.LIVRO_INFORMACOES", intent);
        LivroInformacoesActivity detalhes = this.<LivroInformacoesActivity>abrir(intent).get();
        assertEquals("1004", texto(detalhes, R.id.activity_livro_informacoes_codigo));
        assertEquals("Livro", texto(detalhes, R.id.activity_livro_informacoes_tipo));
        assertEquals("Programação em Java", texto(detalhes, R.id.activity_livro_informacoes_nome));
        assertEquals("Programação em Java / Ana Lima", texto(detalhes, R.id.activity_livro_informacoes_nome_completo));
        assertEquals("Introdução À Linguagem Java", texto(detalhes, R.id.activity_livro_informacoes_descricao));
        ImageView status = detalhes.findViewById(R.id.activity_livro_informacoes_imagem_status);
        assertEquals(R.drawable.consulta_local, shadowOf(status.getDrawable()).getCreatedFromResId());
    }

    /**
     * After a logged-in reservation, the statement fetched straight from the web service lists the
     * reserved book.
     */
    @Test
    public void reservarUmLivro() throws Exception {
        logar();
        MainActivity main = abrirPrincipal();
        buscar(main, "memorias");
        main.reservarLivro(livro(main, 0).getCodigo());
        esperarToast("Livro Reservado");
        assertTrue(Requests.GET_EXTRATO(1, preferencias().getTmp()).contains("Memórias Póstumas de Brás Cubas"));
    }

    /**
     * Reserves the same book four times. Logged out, it gives "Faça login primeiro."; logged in,
     * the answer says the book is on the shelf. With the stub stopped, and again with empty
     * answers, both attempts give the web service message.
     */
    @Test
    public void reservaDeslogadoRecusadaForaDoArOuSemResposta() throws Exception {
        MainActivity main = abrirPrincipal();
        buscar(main, "dom casmurro");
        String codigo = livro(main, 0).getCodigo();
        main.reservarLivro(codigo);
        esperarToast("Faça login primeiro.");

        logar();
        main.reservarLivro(codigo);
        esperarToast("Livro disponível na estante: não é preciso reservar");

        foraDoAr();
        main.reservarLivro(codigo);
        esperarToast(main.getString(R.string.msg_conexao_webservice_sem_conexao));

        semResposta();
        main.reservarLivro(codigo);
        esperarToast(main.getString(R.string.msg_conexao_webservice_sem_conexao));
    }
}
