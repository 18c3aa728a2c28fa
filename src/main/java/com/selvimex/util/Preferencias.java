/*
 * Wraps the private SharedPreferences file com.selvimex with typed getters and setters. Each
 * getter has its own default for a key that was never written. Every setter writes one key through
 * addPreferencia and commits at once. The class also stores the login fields that getUsuario
 * assembles. clearElementsIfNecessary resets the wifi-only flag when the installed version code
 * differs from the stored one.
 */
package com.selvimex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.selvimex.R;
import com.selvimex.model.Usuario;

import java.util.Map;

public class Preferencias {

    /**
     * Public, so other code can open the same preference file by name.
     */
    public static final String NOME_PREFERENCIAS = "com.selvimex";
    /**
     * These strings are the stored keys; renaming one leaves values saved under the old key
     * unreachable.
     */
    private static final String MATRICULA = "matricula";
    private static final String SENHA = "senha";
    private static final String NOME = "nome";
    private static final String TMP = "tmp";
    private static final String USAR_WEB_SERVICE = "usar_web_service";
    private static final String EXIBIR_IMAGENS = "exibir_imagens";
    private static final String NUMERO_RESULTADOS_PAGINA = "numero_resultados_pagina";
    private static final String VERIFICAR_APENAS_WIFI = "verificar_apenas_wifi";
    private static final String TIPO_PESQUISA_PADRAO = "tipo_pesquisa_padrao";
    private static final String VERSION_CODE = "version_code";
    private static final String NOTIFICACOES = "notificacoes";
    private static final String RENOVACAO_AUTOMATICA = "renovacao_automatica";
    private static final String BIBLIOTECA_ESCOLHIDA_ID = "biblioteca__escolhida_id";


    /**
     * Opened in the constructor and shared by every getter and setter of this instance.
     */
    private SharedPreferences settings;
    private Context contexto;

    public Preferencias(Context contexto) {
        this.contexto = contexto;
        settings = this.contexto.getSharedPreferences(NOME_PREFERENCIAS, Context.MODE_PRIVATE);
    }

    /**
     * The cast is unchecked: int and boolean entries stay Integer and Boolean objects in the map,
     * so callers must not read every value as a String.
     */
    public Map<String, String> getPreferencias() {
        return settings != null ? (Map<String, String>) settings.getAll() : null;
    }

    /**
     * commit writes synchronously and blocks the calling thread until the value is stored; its
     * boolean result is ignored.
     */
    private void addPreferencia(String chave, int valor) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(chave, valor);
        editor.commit();
    }

    private void addPreferencia(String chave, String valor) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(chave, valor);
        editor.commit();
    }

    private void addPreferencia(String chave, boolean valor) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(chave, valor);
        editor.commit();
    }

    /**
     * Compares the stored version_code with the installed versionCode, using 0 when none is
     * stored. On a mismatch it sets the wifi-only flag to false and saves the new code in one
     * commit. For example, stored 0 and installed 12 resets the flag and stores 12, and the next
     * run changes nothing.
     */
    public void clearElementsIfNecessary() {
        int currentVersionCode = 0;
        try {
            // If the package lookup fails, currentVersionCode stays 0, which equals the default
            // for a fresh install, so nothing is written then.
            currentVersionCode = contexto.getPackageManager().getPackageInfo(contexto.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        SharedPreferences.Editor editor = settings.edit();

        int lastVersionCode = settings.getInt(VERSION_CODE, 0);

        if (lastVersionCode != currentVersionCode) {
            try {
                editor.putBoolean(VERIFICAR_APENAS_WIFI, false);
                editor.putInt(VERSION_CODE, currentVersionCode);
                editor.commit();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    public void setMatricula(String matricula) {
        addPreferencia(MATRICULA, matricula);
    }

    public String getMatricula() {
        return settings.getString(MATRICULA, null);
    }

    public void setSenha(String senha) {
        addPreferencia(SENHA, senha);
    }

    public String getSenha() {
        return settings.getString(SENHA, null);
    }

    public void setNome(String nome) {
        addPreferencia(NOME, nome);
    }

    public String getNome() {
        return settings.getString(NOME, null);
    }

    public void setTmp(String tmp) {
        addPreferencia(TMP, tmp);
    }

    public String getTmp() {
        return settings.getString(TMP, null);
    }

    /**
     * Defaults to true when the key was never written.
     */
    public boolean getUsarWebService() {
        return settings.getBoolean(USAR_WEB_SERVICE, true);
    }

    public void setNumeroResultadosPagina(int numero) {
        addPreferencia(NUMERO_RESULTADOS_PAGINA, numero);
    }

    public int getNumeroResultadosPagina() {
        // Defaults to 8 results per page.
        return settings.getInt(NUMERO_RESULTADOS_PAGINA, 8);
    }

    public void setVerificarApenasWifi(boolean verificarApenasWifi) {
        addPreferencia(VERIFICAR_APENAS_WIFI, verificarApenasWifi);
    }

    public boolean isVerificarApenasWifi() {
        return settings.getBoolean(VERIFICAR_APENAS_WIFI, false);
    }

    public void setExibirImagens(boolean exibirImagens) {
        addPreferencia(EXIBIR_IMAGENS, exibirImagens);
    }

    public boolean isExibirImagens() {
        return settings.getBoolean(EXIBIR_IMAGENS, true);
    }

    public void setTipoPesquisaPadrao(int tipoPesquisaPadrao) {
        addPreferencia(TIPO_PESQUISA_PADRAO, tipoPesquisaPadrao);
    }

    public void setUsarWebService(boolean usarWs) {
        addPreferencia(USAR_WEB_SERVICE, usarWs);
    }

    public int getTipoPesquisaPadrao() {
        // Stores the id of the chosen radio button rather than a search keyword; the default is
        // the "and" button.
        return settings.getInt(TIPO_PESQUISA_PADRAO, R.id.activity_configuracoes_tipo_pesquisa_padrao_radio_and);
    }

    /**
     * Maps the stored radio button id to the keyword the search request expects, and any
     * unrecognized id falls back to "and".
     */
    public String getTipoPesquisaPadraoAsStringValue() {
        String tipoPesquisa = "";
        switch (getTipoPesquisaPadrao()) {
            case R.id.activity_configuracoes_tipo_pesquisa_padrao_radio_and:
                tipoPesquisa = "and";
                break;
            case R.id.activity_configuracoes_tipo_pesquisa_padrao_radio_or:
                tipoPesquisa = "or";
                break;
            case R.id.activity_configuracoes_tipo_pesquisa_padrao_radio_exp:
                tipoPesquisa = "exp";
                break;
            case R.id.activity_configuracoes_tipo_pesquisa_padrao_radio_frase:
                tipoPesquisa = "frase";
                break;
            default:
                tipoPesquisa = "and";
                break;
        }
        return tipoPesquisa;
    }

    public boolean isNotificacoes() {
        return settings.getBoolean(NOTIFICACOES, true);
    }

    public void setNotificacoes(boolean notificacoes) {
        addPreferencia(NOTIFICACOES, notificacoes);
    }

    public boolean isRenovacaoAutomatica() {
        return settings.getBoolean(RENOVACAO_AUTOMATICA, true);
    }

    public void setRenovacaoAutomatica(boolean renovacaoAutomatica) {
        addPreferencia(RENOVACAO_AUTOMATICA, renovacaoAutomatica);
    }

    /**
     * Each field is null when it was never saved, so the Usuario may carry null matricula, senha
     * or nome.
     */
    public Usuario getUsuario() {
        Usuario usuario = new Usuario(Preferencias.this.getMatricula(), Preferencias.this.getSenha());
        usuario.setNome(Preferencias.this.getNome());
        return usuario;
    }

    public int getBibliotecaEscolhidaId() {
        // Returns -1 when no library has been chosen yet.
        return settings.getInt(BIBLIOTECA_ESCOLHIDA_ID, -1);
    }

    public void setBibliotecaEscolhidaId(int bibliotecaEscolhidaId) {
        addPreferencia(BIBLIOTECA_ESCOLHIDA_ID, bibliotecaEscolhidaId);
    }
}
