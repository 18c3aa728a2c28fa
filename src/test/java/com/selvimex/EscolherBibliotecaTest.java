/*
 * Checks the library chooser, which gets a "caller" extra naming the screen that opened it. Opened
 * from the splash, a choice is saved and the main screen is started. Opened from the settings
 * while logged in, a confirmation is asked for, the session is ended, and a result is returned.
 * The drop-down holds only the listed institutions and filters them on a worker thread.
 */
package com.selvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListAdapter;

import com.selvimex.util.Requests;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Choosing the library, its filter, and changing it while logged in. */
public class EscolherBibliotecaTest extends AppTeste {

    private EscolherBibliotecaActivity abrirEscolha(String caller) throws Exception {
        // The caller extra decides what happens after a choice, as the two halves of
        // mudarDeBibliotecaLogadoDeslogaAntes show.
        Intent intent = new Intent("com.selvimex.ESCOLHER_BIBLIOTECA").putExtra("caller", caller);
        return this.<EscolherBibliotecaActivity>abrir(intent).get();
    }

    private AutoCompleteTextView campo(Activity escolha) {
        return escolha.findViewById(R.id.activity_escolher_biblioteca_campo_matricula);
    }

    @Test
    public void escolherGuardaABibliotecaESegueParaAPrincipal() throws Exception {
        EscolherBibliotecaActivity escolha = abrirEscolha("SplashActivity");
        ListAdapter lista = campo(escolha).getAdapter();
        // Two institutions are configured, but only the listed one is offered; its text is the
        // state, then the name.
        assertEquals(1, lista.getCount());
        assertEquals("MG - Instituto Alfa - Campus Centro", lista.getItem(0).toString());
        escolherPrimeira(escolha);
        assertEquals(1, preferencias().getBibliotecaEscolhidaId());
        assertIntent("com.selvimex.MAIN", proximaAtividade(escolha));
        assertTrue(escolha.isFinishing());
    }

    @Test
    public void filtroProcuraNomeECidadeSemDistinguirCaixa() throws Exception {
        ListAdapter lista = campo(abrirEscolha("SplashActivity")).getAdapter();
        // Expected counts: the city in capitals and in lower case together with a word of the name
        // match library 1. Library 2's name finds nothing because it is not listed, "rio" matches
        // nothing, and null matches nothing.
        String[] textos = {"BARBACENA", "centro barbacena", "faculdade beta", "rio", null};
        int[] esperados = {1, 1, 0, 0, 0};
        for (int i = 0; i < textos.length; i++) {
            // Starting at -1 keeps the wait going until the filter's listener reports a count,
            // which is delivered once the main looper runs.
            int[] achados = {-1};
            ((Filterable) lista).getFilter().filter(textos[i], n -> achados[0] = n);
            esperar(() -> achados[0] >= 0);
            assertEquals(textos[i], esperados[i], lista.getCount());
        }
    }

    @Test
    public void mudarDeBibliotecaLogadoDeslogaAntes() throws Exception {
        logar();
        String token = preferencias().getTmp();
        // The session belongs to library 1, while library 2 is set as the current choice, so
        // picking library 1 counts as a change.
        preferencias().setBibliotecaEscolhidaId(2);
        EscolherBibliotecaActivity escolha = abrirEscolha("ConfiguracoesActivity");
        escolherPrimeira(escolha);
        confirmar("Você será deslogado se mudar a biblioteca, tem certeza?");
        esperar(() -> preferencias().getBibliotecaEscolhidaId() == 1);
        assertNull(preferencias().getTmp());
        assertNull(preferencias().getMatricula());
        // The old token is refused by the web service with error 2, so logging out also ends the
        // session there and not only in the preferences.
        assertTrue(Requests.GET_EXTRATO(1, token).contains("\"error\":2"));
        assertEquals(Activity.RESULT_OK, shadowOf(escolha).getResultCode());
        assertTrue(shadowOf(escolha).getResultIntent().getBooleanExtra("atualizadoBiblioteca", false));

        logar();
        preferencias().setBibliotecaEscolhidaId(-1);
        escolha = abrirEscolha("SplashActivity");
        // Dialogs from the first half are forgotten, so the null below proves that a choice from
        // the splash asks nothing, even though it still logs out.
        ShadowAlertDialog.reset();
        escolherPrimeira(escolha);
        esperar(() -> preferencias().getBibliotecaEscolhidaId() == 1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(preferencias().getTmp());
    }
}
