/*
 * Robolectric tests of the due-date reminder alarm, of automatic renewal, and of the screens their
 * notifications open. Each test logs in against the stub web service from AppTeste, fires an
 * alarm's receiver through dispararAlarme, and runs the main looper until the notifications
 * appear. It then checks their title and text, the Intent each one carries, and the screens opened
 * by tapping them. The last tests resolve the receiver for ACTION_MY_PACKAGE_REPLACED from the
 * manifest and call NotificationHelper directly.
 */
package com.selvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.selvimex.model.LivroEmprestado;
import com.selvimex.service.RenovacaoAutomatica;
import com.selvimex.service.VerificadorAlarme;
import com.selvimex.util.NotificationHelper;
import com.selvimex.util.Notificacao;
import com.selvimex.util.Requests;
import com.selvimex.util.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.Locale;

/** The reminder, the loan screen, automatic renewal, its error screen, the update receiver, NotificationHelper. */
public class AlarmesTest extends AppTeste {

    /**
     * Selects library 1 and turns automatic renewal off, then logs in through the login screen;
     * the tests that use it fire only VerificadorAlarme.
     */
    private void logarSoComLembrete() throws Exception {
        preferencias().setBibliotecaEscolhidaId(1);
        preferencias().setRenovacaoAutomatica(false);
        logar();
    }

    /**
     * Expects three notifications from the stub's loans, one for each title case: due tomorrow,
     * due today, and three days late with a fine of 1.5 shown with two decimals.
     */
    @Test
    public void lembreteNotificaOsEmprestimosQueVencemEmDoisDias() throws Exception {
        logarSoComLembrete();
        dispararAlarme(VerificadorAlarme.class);
        esperar(() -> notificacoes().size() == 3);
        assertEquals("Selvimex - Entregar amanhã | Devolver \"Cálculo Volume 1\" dia " + hojeMais(1),
                textoNotificacao(notificacao("amanhã")));
        assertEquals("Selvimex - Entregar hoje | Devolver \"Física Básica\" dia " + hojeMais(0),
                textoNotificacao(notificacao("hoje")));
        // String.format without a locale uses the JVM's default, so the decimal separator follows
        // the machine that runs the test.
        assertEquals(String.format("Selvimex - Multa de R$%.2f | Devolver \"Química Geral\" dia %s", 1.5, hojeMais(-3)),
                textoNotificacao(notificacao("Multa")));
    }

    /**
     * Calls Notificacao directly, without any alarm: five days left gives the "faltam 5 dias"
     * title, and a notification built with a given PendingIntent keeps that same intent as its
     * contentIntent.
     */
    @Test
    public void textoDoLembretePorDiasQueFaltam() throws Exception {
        LivroEmprestado livro = new LivroEmprestado();
        livro.setNome("Álgebra Linear");
        livro.setDataDevolucao(Utils.stringToDate(hojeMais(5)));
        new Notificacao(app).criarNotificacao(livro, 5);
        assertEquals("Selvimex - faltam 5 dias | Devolver \"Álgebra Linear\" dia " + hojeMais(5),
                textoNotificacao(notificacoes().get(0)));

        PendingIntent extrato = PendingIntent.getActivity(app, 7, new Intent(app, ExtratoActivity.class), 0);
        new Notificacao(app).criarNotificacao(null, "Login requerido", extrato);
        assertEquals(extrato, notificacao("Login requerido").contentIntent);
    }

    /**
     * With the Wi-Fi-only setting on, the alarms post nothing, whether Wi-Fi is missing or Wi-Fi
     * is present but the saved login has been cleared; logging in again brings back the three
     * reminders.
     */
    @Test
    public void alarmesSoComWifiQuandoPedidoESoLogado() throws Exception {
        logarSoComLembrete();
        preferencias().setVerificarApenasWifi(true);
        dispararAlarme(VerificadorAlarme.class);
        // RenovacaoAutomatica gets its broadcast directly while no Wi-Fi network is active, and it
        // must post nothing either.
        new RenovacaoAutomatica().onReceive(app, new Intent(app, RenovacaoAutomatica.class));
        ConnectivityManager conectividade = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes a connected Wi-Fi network the active one in Robolectric's ConnectivityManager, so
        // that only the missing login is left to keep the alarm silent.
        shadowOf(conectividade).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Clears the value that logar checks with assertNotNull, so the alarm runs with Wi-Fi but
        // without a login.
        preferencias().setTmp(null);
        dispararAlarme(VerificadorAlarme.class);
        // There is no notification to wait for, so the test sleeps to let background work finish,
        // then drains the main looper before asserting that none was posted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notificacoes().isEmpty());

        logar();
        dispararAlarme(VerificadorAlarme.class);
        esperar(() -> notificacoes().size() == 3);
    }

    /**
     * Taps the fine notification: the screen shows the overdue book with its fine made visible,
     * and Renovar moves the return date to seven days from today.
     */
    @Test
    public void lembreteAbreOEmprestimoComMultaERenova() throws Exception {
        logarSoComLembrete();
        dispararAlarme(VerificadorAlarme.class);
        esperar(() -> notificacoes().size() == 3);
        LivroEmprestadoInformacoesActivity tela = tocar(notificacao("Multa"));
        assertEquals("Química Geral", texto(tela, R.id.activity_livro_emprestado_informacoes_nome));
        assertEquals(hojeMais(-3), texto(tela, R.id.activity_livro_emprestado_informacoes_data_devolucao));
        assertEquals(View.VISIBLE, tela.findViewById(R.id.activity_livro_emprestado_informacoes_valor_multa).getVisibility());
        assertEquals(String.format(Locale.getDefault(), "Multa: R$ %.2f", 1.5),
                texto(tela, R.id.activity_livro_emprestado_informacoes_valor_multa));
        clicar(tela.getWindow().getDecorView(), "Renovar");
        esperarToast("Livro Renovado");
        assertEquals(hojeMais(7), texto(tela, R.id.activity_livro_emprestado_informacoes_data_devolucao));
    }

    /**
     * Keeps automatic renewal as the preferences have it and fires the renewal alarm; from the
     * stub's loans one book is renewed and one is refused, which gives two notifications.
     */
    @Test
    public void renovacaoAutomaticaRenovaOsQueVencemEAvisaCadaResultado() throws Exception {
        preferencias().setBibliotecaEscolhidaId(1);
        logar();
        dispararAlarme(RenovacaoAutomatica.class);
        esperar(() -> notificacoes().size() == 2);
        Notification renovado = notificacao("Cálculo Volume ... - Nova devolução: " + hojeMais(7));
        assertTrue(textoNotificacao(renovado).startsWith("Selvimex - Renovação Automática"));
        assertEquals(ExtratoActivity.class.getName(),
                shadowOf(renovado.contentIntent).getSavedIntent().getComponent().getClassName());
        // Fetches the statement straight from the web service with the saved login value and
        // checks the raw JSON: the renewed book now returns in seven days, while the book three
        // days late keeps its date.
        String extrato = Requests.GET_EXTRATO(1, preferencias().getTmp());
        assertTrue(extrato.contains("\"nome\":\"Cálculo Volume 1\",\"mfn-renovar\":\"E1\",\"data-devolucao\":\"" + hojeMais(7)));
        assertTrue(extrato.contains("\"data-devolucao\":\"" + hojeMais(-3)));

        // The failure notification opens the error screen with the web service's message, and no
        // fine view is shown for this book.
        RenovacaoAutomaticaErroActivity erro = tocar(notificacao("Erro ao renovar: \"Física Básica\""));
        assertEquals("Física Básica", texto(erro, R.id.activity_renovacao_automatica_erro_nome));
        assertEquals("Erro: Limite de 2 renovações atingido para \"Física Básica\"",
                texto(erro, R.id.activity_renovacao_automatica_erro_mensagem));
        assertEquals(View.GONE, erro.findViewById(R.id.activity_renovacao_automatica_erro_valor_multa).getVisibility());
    }

    /**
     * Builds an error notification by hand for the third loan of the statement list and checks the
     * error screen: the message prefixed with "Erro: ", the 1.5 fine, a button that opens the
     * statement, and Renovar updating the date.
     */
    @Test
    public void telaDeErroDaRenovacaoAbreOExtratoERenova() throws Exception {
        logar();
        ExtratoActivity extrato = abrirExtrato();
        LivroEmprestado quimica = (LivroEmprestado) ((ListView) extrato
                .findViewById(R.id.activity_extrato_listView_livros_emprestados)).getAdapter().getItem(2);
        new Notificacao(app).criarNotificacao("Renovação Automática", "Erro ao renovar", "Sem resposta", quimica,
                RenovacaoAutomaticaErroActivity.class);
        RenovacaoAutomaticaErroActivity tela = tocar(notificacao("Erro ao renovar"));
        assertEquals("Erro: Sem resposta", texto(tela, R.id.activity_renovacao_automatica_erro_mensagem));
        assertEquals(String.format(Locale.getDefault(), "Multa: R$ %.2f", 1.5),
                texto(tela, R.id.activity_renovacao_automatica_erro_valor_multa));
        clicar(tela.getWindow().getDecorView(), "Abrir extrato");
        // Only the action of the started Intent is compared, not its extras.
        assertIntent("com.selvimex.EXTRATO", proximaAtividade(tela));
        clicar(tela.getWindow().getDecorView(), "Renovar");
        esperarToast("Livro Renovado");
        assertEquals(hojeMais(7), texto(tela, R.id.activity_renovacao_automatica_erro_data_devolucao));
    }

    /**
     * Finds the single manifest receiver for ACTION_MY_PACKAGE_REPLACED and calls it twice. With
     * notifications on, it resets Wi-Fi-only and schedules just the VerificadorAlarme alarm; with
     * notifications off, Wi-Fi-only stays set and no alarm is left scheduled.
     */
    @Test
    public void pacoteAtualizadoLimpaOQueANovaVersaoLimpaEReprogramaOsAlarmes() throws Exception {
        Intent atualizado = new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName());
        // queryBroadcastReceivers matches the receivers declared in the manifest, so the test
        // fails if none, or more than one, listens for the update.
        List<ResolveInfo> receptores = app.getPackageManager().queryBroadcastReceivers(atualizado, 0);
        assertEquals(1, receptores.size());
        Class<?> classe = Class.forName(receptores.get(0).activityInfo.name);
        preferencias().setVerificarApenasWifi(true);
        preferencias().setRenovacaoAutomatica(false);
        ((BroadcastReceiver) classe.newInstance()).onReceive(app, atualizado);
        assertFalse(preferencias().isVerificarApenasWifi());
        // receptoresDosAlarmes also asserts a 12-hour interval for each alarm; with renewal off,
        // only the reminder's receiver is listed.
        assertEquals(List.of(".service.VerificadorAlarme"), receptoresDosAlarmes());

        preferencias().setVerificarApenasWifi(true);
        preferencias().setNotificacoes(false);
        ((BroadcastReceiver) classe.newInstance()).onReceive(app, atualizado);
        assertTrue(preferencias().isVerificarApenasWifi());
        assertTrue(alarmes().isEmpty());
    }

    /**
     * Checks NotificationHelper: a basic notification that is not ongoing and whose tap opens
     * MainActivity with the loan as an extra, a persistent one that is ongoing, and a second
     * book's loan read back from its own notification.
     */
    @Test
    public void notificationHelperNotificaOEmprestimoEAbreAPrincipal() throws Exception {
        LivroEmprestado livro = new LivroEmprestado();
        livro.setNome("Cálculo Volume 1");
        livro.setDataDevolucao(Utils.stringToDate(hojeMais(1)));
        new NotificationHelper().sendBasicNotification(app, livro);
        Notification simples = notificacao("Cálculo Volume 1");
        assertEquals("Selvimex | Cálculo Volume 1", textoNotificacao(simples));
        assertEquals(0, simples.flags & Notification.FLAG_ONGOING_EVENT);
        Intent aberta = shadowOf(simples.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), aberta.getComponent().getClassName());
        assertTrue(aberta.hasExtra("EXTRA_LIVRO_EMPRESTADO"));

        // Only one notification exists after the persistent one, so it replaced the basic one
        // instead of adding a second.
        new NotificationHelper().sendPersistentNotification(app, livro);
        assertEquals(1, notificacoes().size());
        assertTrue((notificacoes().get(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);

        LivroEmprestado algebra = new LivroEmprestado();
        algebra.setNome("Álgebra Linear");
        algebra.setDataDevolucao(Utils.stringToDate(hojeMais(10)));
        new NotificationHelper().sendBasicNotification(app, algebra);
        Intent outra = shadowOf(notificacao("Álgebra").contentIntent).getSavedIntent();
        // The extra must come back as a LivroEmprestado with the second book's name, not the first
        // book's.
        assertEquals("Álgebra Linear", ((LivroEmprestado) outra.getParcelableExtra("EXTRA_LIVRO_EMPRESTADO")).getNome());
        assertFalse(outra.hasFileDescriptors());
    }
}
