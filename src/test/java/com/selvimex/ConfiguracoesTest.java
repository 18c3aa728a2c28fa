/*
 * Checks the settings screen against what it stores and the alarms it sets, using the helpers and
 * stub web service of AppTeste. Each test opens the screen by its action, changes fields as a
 * patron would, taps a button by its text, and then reads the result back through a new
 * Preferencias and the shadow AlarmManager. The library-change test runs two activities by hand:
 * it pauses the settings screen, drives the chooser, passes the chooser's result back with
 * receiveResult, and resumes the settings screen so that it can refresh.
 */
package com.selvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.selvimex.util.Preferencias;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Settings, the alarms they turn on or off, and the about screen. */
public class ConfiguracoesTest extends AppTeste {

    /**
     * The screen is resolved from the manifest by its action, so a broken intent filter fails here
     * before any assertion runs.
     */
    private ConfiguracoesActivity abrirConfiguracoes() throws Exception {
        return abrirAtividade("com.selvimex.CONFIGURACOES");
    }

    /**
     * findViewById is generic, so the result is cast to CheckBox by assignment and a wrong id
     * fails with a ClassCastException.
     */
    private CheckBox caixa(Activity c, int id) {
        return c.findViewById(id);
    }

    @Test
    public void mostraESalvaCadaPreferencia() throws Exception {
        // Library 1 is chosen first so that the screen has a name to show. The values asserted
        // after it are those of fresh preferences: 8 results, notifications, automatic renewal,
        // images and web service on, Wi-Fi only off, and the "and" search type.
        preferencias().setBibliotecaEscolhidaId(1);
        ConfiguracoesActivity c = abrirConfiguracoes();
        assertEquals("8", texto(c, R.id.activity_configuracoes_num_resultados_pagina_edittext));
        assertTrue(caixa(c, R.id.activity_configuracoes_ativar_notificacoes_checkbox).isChecked());
        assertTrue(caixa(c, R.id.activity_configuracoes_renovacao_automatica_checkbox).isChecked());
        assertFalse(caixa(c, R.id.activity_configuracoes_verificar_extrato_so_wifi_checkbox).isChecked());
        assertTrue(caixa(c, R.id.activity_configuracoes_exibir_imagens_checkbox).isChecked());
        assertTrue(caixa(c, R.id.activity_configuracoes_usar_webservice_checkbox).isChecked());
        RadioGroup tipo = c.findViewById(R.id.activity_configuracoes_tipo_pesquisa_padrao_radio_group);
        assertEquals(R.id.activity_configuracoes_tipo_pesquisa_padrao_radio_and, tipo.getCheckedRadioButtonId());
        assertEquals("Instituto Alfa - Campus Centro", texto(c, R.id.activity_configuracoes_text_nome_biblioteca));

        ((EditText) c.findViewById(R.id.activity_configuracoes_num_resultados_pagina_edittext)).setText("5");
        caixa(c, R.id.activity_configuracoes_renovacao_automatica_checkbox).setChecked(false);
        caixa(c, R.id.activity_configuracoes_verificar_extrato_so_wifi_checkbox).setChecked(true);
        caixa(c, R.id.activity_configuracoes_exibir_imagens_checkbox).setChecked(false);
        caixa(c, R.id.activity_configuracoes_usar_webservice_checkbox).setChecked(false);
        tipo.check(R.id.activity_configuracoes_tipo_pesquisa_padrao_radio_frase);
        // Save validates, writes every field and finishes the screen. The toast is awaited before
        // isFinishing is checked, because the toast comes after the work done on the click.
        clicar(c.getWindow().getDecorView(), "Salvar");
        esperarToast("Configurações salvas com sucesso");
        assertTrue(c.isFinishing());

        Preferencias p = preferencias();
        assertEquals(5, p.getNumeroResultadosPagina());
        assertTrue(p.isNotificacoes());
        assertFalse(p.isRenovacaoAutomatica());
        assertTrue(p.isVerificarApenasWifi());
        assertFalse(p.isExibirImagens());
        assertFalse(p.getUsarWebService());
        assertEquals("frase", p.getTipoPesquisaPadraoAsStringValue());
        // Notifications stayed on and automatic renewal was turned off, so only the checker alarm
        // is expected, which matches the first row of the table in
        // alarmesSeguemNotificacoesERenovacaoAutomatica.
        assertEquals(List.of(".service.VerificadorAlarme"), receptoresDosAlarmes());
    }

    @Test
    public void numeroDeResultadosForaDe1a99ERecusado() throws Exception {
        ConfiguracoesActivity c = abrirConfiguracoes();
        EditText campo = c.findViewById(R.id.activity_configuracoes_num_resultados_pagina_edittext);
        // Each value is refused: empty, zero in one or two digits, negative, and not a number.
        // setError(null) clears the error from the previous round, so the assertNotNull sees only
        // the error set by this click.
        for (String invalido : new String[] {"", "0", "00", "-3", "1a"}) {
            campo.setText(invalido);
            campo.setError(null);
            clicar(c.getWindow().getDecorView(), "Salvar");
            assertNotNull(invalido, campo.getError());
            assertFalse(c.isFinishing());
        }
        // None of the refused values was stored, so the default of 8 is still there.
        assertEquals(8, preferencias().getNumeroResultadosPagina());
        // Leading zeros are accepted: "05" is read as the number 5 rather than refused as text.
        campo.setText("05");
        campo.setError(null);
        clicar(c.getWindow().getDecorView(), "Salvar");
        assertNull(campo.getError());
        assertTrue(c.isFinishing());
        assertEquals(5, preferencias().getNumeroResultadosPagina());
    }

    @Test
    public void alarmesSeguemNotificacoesERenovacaoAutomatica() throws Exception {
        // Rows are {notifications, automatic renewal}. With renewal on, only the renewal alarm is
        // expected, whatever the notifications setting; notifications alone give the checker
        // alarm; with both off there is no alarm. The list is compared whole, so each call must
        // also cancel the alarm left by the previous row.
        boolean[][] escolhas = {{true, false}, {true, true}, {false, true}, {false, false}};
        String[][] esperados = {{".service.VerificadorAlarme"}, {".service.RenovacaoAutomatica"},
                {".service.RenovacaoAutomatica"}, {}};
        for (int i = 0; i < escolhas.length; i++) {
            preferencias().setNotificacoes(escolhas[i][0]);
            preferencias().setRenovacaoAutomatica(escolhas[i][1]);
            MainActivity.activeOrCancelAlarms(app);
            // List.of over a String[] spreads the array, so the empty last row becomes an empty
            // list, not a list holding one array.
            assertEquals(List.of(esperados[i]), receptoresDosAlarmes());
        }
    }

    @Test
    public void mudarBibliotecaAbreOEscolhaEMostraONovoNome() throws Exception {
        // Library 2 is chosen so that the name changes visibly when the chooser later picks
        // library 1.
        preferencias().setBibliotecaEscolhidaId(2);
        ActivityController<ConfiguracoesActivity> controle = abrir(new Intent("com.selvimex.CONFIGURACOES"));
        ConfiguracoesActivity c = controle.get();
        assertEquals("Faculdade Beta. Campus Sul", texto(c, R.id.activity_configuracoes_text_nome_biblioteca));
        // The checkbox is changed without saving. The final assertion expects it to stay unchecked
        // after resume, so resuming refreshes the library name without reloading the checkboxes
        // from preferences.
        caixa(c, R.id.activity_configuracoes_exibir_imagens_checkbox).setChecked(false);
        clicar(c.getWindow().getDecorView(), "Mudar biblioteca");
        // Pausing before the chooser opens follows the lifecycle Android runs when another
        // activity covers this one.
        controle.pause();
        Intent escolher = proximaAtividade(c);
        assertIntent("com.selvimex.ESCOLHER_BIBLIOTECA", escolher);
        EscolherBibliotecaActivity escolha = this.<EscolherBibliotecaActivity>abrir(escolher).get();
        escolherPrimeira(escolha);
        // The chooser's own result code and intent reach the settings screen's onActivityResult,
        // as Android would deliver them.
        shadowOf(c).receiveResult(escolher, shadowOf(escolha).getResultCode(), shadowOf(escolha).getResultIntent());
        controle.resume();
        assertEquals("Instituto Alfa - Campus Centro", texto(c, R.id.activity_configuracoes_text_nome_biblioteca));
        assertFalse(caixa(c, R.id.activity_configuracoes_exibir_imagens_checkbox).isChecked());
    }

    @Test
    public void sobreMostraAVersao() throws Exception {
        // The about screen shows "Versão: " followed by the version name that the test build
        // reports.
        assertEquals("Versão: 1.0", texto(abrirAtividade("com.selvimex.SOBRE"), R.id.activity_sobre_versao));
    }
}
