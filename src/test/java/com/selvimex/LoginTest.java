package com.selvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.NavigationView;

import com.selvimex.model.Usuario;
import com.selvimex.util.Requests;

import org.junit.Test;

import java.util.List;

/** Log in, log out from the drawer, and the stored user. */
public class LoginTest extends AppTeste {

    @Test
    public void loginGuardaTokenECredenciaisEAtivaOsAlarmes() throws Exception {
        LoginActivity login = entrar(MATRICULA, SENHA);
        esperar(login::isFinishing);
        assertEquals("Login realizado com sucesso", texto(login, R.id.login_status_message));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(Requests.GET_EXTRATO(1, preferencias().getTmp()).contains("Maria da Silva"));
        assertEquals(List.of(".service.RenovacaoAutomatica"), receptoresDosAlarmes());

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
        confirmar("Tem certeza que deseja deslogar???");
        esperarToast(mensagem);
        assertNull(preferencias().getTmp());
        assertNull(preferencias().getSenha());
    }

    @Test
    public void logoutPelaGavetaConfirmaEEsqueceASessao() throws Exception {
        logar();
        String token = preferencias().getTmp();
        MainActivity main = abrirPrincipal();
        abrirGaveta(main, "Logout");
        confirmarLogout("Você foi deslogado.");
        assertTrue(Requests.GET_EXTRATO(1, token).contains("\"error\":2"));

        abrirGaveta(main, "Login");
        assertIntent("com.selvimex.LOGIN", proximaAtividade(main));
    }

    @Test
    public void logoutRecusadoForaDoArOuSemResposta() throws Exception {
        MainActivity main = abrirPrincipal();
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
