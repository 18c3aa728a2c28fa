package com.selvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import com.selvimex.model.Usuario;
import com.selvimex.service.RenovacaoAutomatica;
import com.selvimex.util.Requests;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 7, 8 and 20: log in, log out from the drawer, and the stored user. */
public class LoginTest extends AppTeste {

    private LoginActivity entrar(String matricula, String senha) throws Exception {
        LoginActivity login = abrirAtividade("com.selvimex.LOGIN");
        ((TextView) login.findViewById(R.id.activity_extrato_campo_matricula)).setText(matricula);
        ((TextView) login.findViewById(R.id.campo_password)).setText(senha);
        clicar(login.getWindow().getDecorView(), "Entrar");
        esperar(() -> login.findViewById(R.id.layout_login_progress).getVisibility() == View.GONE);
        return login;
    }

    @Test
    public void loginGuardaTokenECredenciaisEAtivaOsAlarmes() throws Exception {
        LoginActivity login = entrar(MATRICULA, SENHA);
        esperar(login::isFinishing);
        assertEquals("Login realizado com sucesso", texto(login, R.id.login_status_message));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(Requests.GET_EXTRATO(1, preferencias().getTmp()).contains("Maria da Silva"));
        assertEquals(1, alarmes().size());
        assertEquals(RenovacaoAutomatica.class.getName(),
                shadowOf(alarmes().get(0).operation).getSavedIntent().getComponent().getClassName());

        Usuario usuario = preferencias().getUsuario();
        assertEquals(MATRICULA, usuario.getLogin());
        assertEquals(SENHA, usuario.getSenha());
        assertEquals(MATRICULA, texto(abrirAtividade("com.selvimex.LOGIN"), R.id.activity_extrato_campo_matricula));
    }

    @Test
    public void loginVazioInvalidoForaDoArOuSemResposta() throws Exception {
        entrar(MATRICULA, "");
        esperarToast("Preencha a senha");
        entrar("", SENHA);
        esperarToast("Preencha a matrícula");

        assertEquals("Login inválido", texto(entrar(MATRICULA, "errada"), R.id.login_status_message));
        foraDoAr();
        entrar(MATRICULA, SENHA);
        esperarToast(app.getString(R.string.msg_conexao_webservice_sem_conexao));
        semResposta();
        assertEquals("Login inválido", texto(entrar(MATRICULA, SENHA), R.id.login_status_message));
        assertNull(preferencias().getTmp());
        assertTrue(alarmes().isEmpty());
    }

    private NavigationView abrirGaveta(MainActivity main, String titulo) {
        shadowOf(main).clickMenuItem(android.R.id.home);
        NavigationView gaveta = main.findViewById(R.id.navigation_view);
        assertEquals(titulo, gaveta.getMenu().findItem(R.id.navigation_item_login_logout).getTitle().toString());
        gaveta.getMenu().performIdentifierAction(R.id.navigation_item_login_logout, 0);
        return gaveta;
    }

    private void confirmarLogout(String mensagem) {
        AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tem certeza que deseja deslogar???", shadowOf(dialogo).getMessage().toString());
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperarToast(mensagem);
        assertNull(preferencias().getTmp());
        assertNull(preferencias().getSenha());
    }

    @Test
    public void logoutPelaGavetaConfirmaEEsqueceASessao() throws Exception {
        logar();
        String token = preferencias().getTmp();
        preferencias().setBibliotecaEscolhidaId(1);
        MainActivity main = abrirAtividade("com.selvimex.MAIN");
        shadowOf(Looper.getMainLooper()).idle();
        abrirGaveta(main, "Logout");
        confirmarLogout("Você foi deslogado.");
        assertTrue(Requests.GET_EXTRATO(1, token).contains("\"error\":2"));

        abrirGaveta(main, "Login");
        assertIntent("com.selvimex.LOGIN", proximaAtividade(main));
    }

    @Test
    public void logoutRecusadoForaDoArOuSemResposta() throws Exception {
        preferencias().setBibliotecaEscolhidaId(1);
        MainActivity main = abrirAtividade("com.selvimex.MAIN");
        shadowOf(Looper.getMainLooper()).idle();
        preferencias().setTmp("sessao-esquecida");
        abrirGaveta(main, "Logout");
        confirmarLogout("Sessão inexistente ou já encerrada");

        foraDoAr();
        preferencias().setTmp("sessao-esquecida");
        abrirGaveta(main, "Logout");
        confirmarLogout("Você foi deslogado.");

        semResposta();
        preferencias().setTmp("sessao-esquecida");
        abrirGaveta(main, "Logout");
        confirmarLogout("Você foi deslogado.");
    }
}
