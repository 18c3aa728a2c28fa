/*
 * Edits the app's settings. onCreate copies each stored preference into a field and looks up the
 * library name, onPostCreate puts those fields into the widgets, and salvar reads the widgets
 * back, checks the page size, writes every value to Preferencias and closes the screen. The
 * library itself is changed in EscolherBibliotecaActivity, which writes the id there; the result
 * that comes back here only refreshes the name label. When the notification or auto-renewal flag
 * changes, salvar also asks MainActivity to set or cancel alarms.
 */
package com.selvimex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selvimex.model.Instituicao;
import com.selvimex.util.Instituicoes;
import com.selvimex.util.Preferencias;

/**
 * Settings screen. Preference values are read once in onCreate into these fields, pushed into the
 * widgets once in onPostCreate, so that edits not yet saved outlive a pause, and written back only
 * by salvar.
 */
public class ConfiguracoesActivity extends AppCompatActivity{
    private int numeroResultadosPagina;
    private boolean notificacoes, renovacaoAutomatica, verificarApenasWifi, exibirImagens, usarWebservice;
    private EditText campoNumeroResultadosPagina;
    private RadioGroup radioGroupTipoPesquisaPadrao;
    private CheckBox checkBoxNotificacoes, checkBoxRenovacaoAutomatica, checkBoxVerificarApenasWifi,
                     checkBoxExibirImagens, checkBoxUsarWebservice;
    private TextView textNomeBiblioteca;
    /**
     * Holds a RadioButton view id, because salvar stores getCheckedRadioButtonId. With no button
     * checked that value is -1, and check(-1) in onPostCreate then clears the group.
     */
    private int tipoPesquisaPadrao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracoes);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_configuracoes);
        setSupportActionBar(toolbar);

        Preferencias preferencias = new Preferencias(ConfiguracoesActivity.this);

        numeroResultadosPagina = preferencias.getNumeroResultadosPagina();
        notificacoes = preferencias.isNotificacoes();
        renovacaoAutomatica = preferencias.isRenovacaoAutomatica();
        verificarApenasWifi = preferencias.isVerificarApenasWifi();
        exibirImagens = preferencias.isExibirImagens();
        tipoPesquisaPadrao = preferencias.getTipoPesquisaPadrao();
        usarWebservice = preferencias.getUsarWebService();

        campoNumeroResultadosPagina = (EditText) findViewById(R.id.activity_configuracoes_num_resultados_pagina_edittext);
        checkBoxNotificacoes = (CheckBox) findViewById(R.id.activity_configuracoes_ativar_notificacoes_checkbox);
        checkBoxRenovacaoAutomatica = (CheckBox) findViewById(R.id.activity_configuracoes_renovacao_automatica_checkbox);
        checkBoxVerificarApenasWifi = (CheckBox) findViewById(R.id.activity_configuracoes_verificar_extrato_so_wifi_checkbox);
        checkBoxExibirImagens = (CheckBox) findViewById(R.id.activity_configuracoes_exibir_imagens_checkbox);
        radioGroupTipoPesquisaPadrao = (RadioGroup) findViewById(R.id.activity_configuracoes_tipo_pesquisa_padrao_radio_group);
        checkBoxUsarWebservice = (CheckBox) findViewById(R.id.activity_configuracoes_usar_webservice_checkbox);
        textNomeBiblioteca = (TextView) findViewById(R.id.activity_configuracoes_text_nome_biblioteca);

        adicionarNomeBiblioteca();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Widgets are filled from the fields, not from Preferencias.
        campoNumeroResultadosPagina.setText(String.valueOf(numeroResultadosPagina));
        checkBoxNotificacoes.setChecked(notificacoes);
        checkBoxRenovacaoAutomatica.setChecked(renovacaoAutomatica);
        checkBoxVerificarApenasWifi.setChecked(verificarApenasWifi);
        checkBoxExibirImagens.setChecked(exibirImagens);
        radioGroupTipoPesquisaPadrao.check(tipoPesquisaPadrao);
        checkBoxUsarWebservice.setChecked(usarWebservice);
    }

    public void salvar(View view){
        // Widget state is copied into the fields before validation. So a rejected page size still
        // leaves the fields holding the new choices, but nothing is written to Preferencias until
        // the check passes.
        notificacoes = checkBoxNotificacoes.isChecked();
        renovacaoAutomatica = checkBoxRenovacaoAutomatica.isChecked();
        verificarApenasWifi = checkBoxVerificarApenasWifi.isChecked();
        exibirImagens = checkBoxExibirImagens.isChecked();
        usarWebservice = checkBoxUsarWebservice.isChecked();
        tipoPesquisaPadrao = radioGroupTipoPesquisaPadrao.getCheckedRadioButtonId();

        String num = campoNumeroResultadosPagina.getText().toString();

        // Rejects empty text, any non-digit character such as a minus sign or a dot, and the
        // strings 0 and 00. For example 5 and 12 pass, while -3 or 1.5 put the error on the field
        // and keep the screen open.
        if(TextUtils.isEmpty(num) || !TextUtils.isDigitsOnly(num) || num.equals("0") || num.equals("00")){
            campoNumeroResultadosPagina.setError("Forneça um numero de 1-99");
            return;
        }
        numeroResultadosPagina = Integer.valueOf(num);

        Preferencias preferencias = new Preferencias(ConfiguracoesActivity.this);

        // Computed before the setters run, so it compares the new values with the stored ones. For
        // example, stored notifications false and new true gives true; both flags unchanged gives
        // false, and the alarms are left alone.
        boolean alarmesAlterados = !((notificacoes == preferencias.isNotificacoes()) && (renovacaoAutomatica == preferencias.isRenovacaoAutomatica()));

        preferencias.setNumeroResultadosPagina(numeroResultadosPagina);
        preferencias.setNotificacoes(notificacoes);
        preferencias.setRenovacaoAutomatica(renovacaoAutomatica);
        preferencias.setVerificarApenasWifi(verificarApenasWifi);
        preferencias.setExibirImagens(exibirImagens);
        preferencias.setTipoPesquisaPadrao(tipoPesquisaPadrao);
        preferencias.setUsarWebService(usarWebservice);

        Toast.makeText(ConfiguracoesActivity.this, "Configurações salvas com sucesso", Toast.LENGTH_SHORT).show();

        // Only a change of notifications or auto-renewal reaches the alarm setup; the other
        // settings never trigger it.
        if(alarmesAlterados) MainActivity.activeOrCancelAlarms(ConfiguracoesActivity.this);

        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so the menu is empty.
        return true;
    }

    public void mudarBiblioteca(View v){
        // EscolherBibliotecaActivity.finalizaActivity matches the caller extra case-insensitively.
        // For this value it sets RESULT_OK with atualizadoBiblioteca true. Request code 1 is what
        // onActivityResult checks.
        Intent intent = new Intent("com.selvimex.ESCOLHER_BIBLIOTECA");
        intent.putExtra("caller", "ConfiguracoesActivity");
        startActivityForResult(intent, 1);
    }

    private void adicionarNomeBiblioteca(){
        Preferencias preferencias = new Preferencias(ConfiguracoesActivity.this);
        // When the stored id matches no institution, the label keeps its previous text instead of
        // being cleared.
        Instituicao i = Instituicoes.getInstituicao(preferencias.getBibliotecaEscolhidaId());
        if(i != null)
            textNomeBiblioteca.setText(i.getNome());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK){
            // EscolherBibliotecaActivity sets a result only in finalizaActivity, always with an
            // Intent carrying this extra, so data is present on RESULT_OK.
            boolean atualizado = data.getBooleanExtra("atualizadoBiblioteca", false);
            if(atualizado)
                adicionarNomeBiblioteca();
        }
    }
}
