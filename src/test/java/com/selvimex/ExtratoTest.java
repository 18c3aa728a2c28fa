/*
 * Checks the statement screen against the stub web service that AppTeste seeds. Patron 20231001
 * has four loans and one reservation; patron 20231002 has one loan and none reserved. Renewal and
 * removal are called straight on the activity after the row index is set, and several tests
 * confirm the outcome both on screen and in the web service's own data through
 * Requests.GET_EXTRATO. The failure cases turn the service off (foraDoAr) or replace it with one
 * that answers with an empty body (semResposta), and each failure is expected to show its own
 * toast.
 */
package com.selvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.selvimex.model.LivroEmprestado;
import com.selvimex.model.LivroReservado;
import com.selvimex.util.Requests;

import org.junit.Test;

/** The statement, renewing a loan and removing a reservation from it. */
public class ExtratoTest extends AppTeste {

    private ListView emprestados(Activity extrato) {
        return extrato.findViewById(R.id.activity_extrato_listView_livros_emprestados);
    }

    private ListView reservados(Activity extrato) {
        return extrato.findViewById(R.id.activity_extrato_listView_livros_reservados);
    }

    /**
     * Reads the return date from the row view at that position of the loan list.
     */
    private String devolucao(ExtratoActivity extrato, int posicao) {
        return texto(emprestados(extrato).getChildAt(posicao), R.id.item_livro_emprestado_data_devolucao);
    }

    @Test
    public void extratoMostraLeitorEmprestimosEReservas() throws Exception {
        logar();
        ExtratoActivity extrato = abrirExtrato();
        assertEquals("Maria da Silva", texto(extrato, R.id.activity_extrato_campo_nome));
        assertEquals(MATRICULA, texto(extrato, R.id.activity_extrato_campo_matricula));
        // Dates are relative to today: the statement is issued today, the first loan is due
        // tomorrow, and the reservation was made yesterday.
        assertEquals(hojeMais(0), texto(extrato, R.id.activity_extrato_campo_data_emissao));
        assertEquals(4, emprestados(extrato).getAdapter().getCount());
        View linha = emprestados(extrato).getChildAt(0);
        assertEquals("2001", texto(linha, R.id.item_livro_emprestado_id));
        assertEquals("Cálculo Volume 1", texto(linha, R.id.item_livro_emprestado_nome));
        assertEquals(hojeMais(1), texto(linha, R.id.item_livro_emprestado_data_devolucao));
        View reserva = reservados(extrato).getChildAt(0);
        assertEquals("O Cortiço", texto(reserva, R.id.item_livro_reservado_nome));
        assertEquals(hojeMais(-1), texto(reserva, R.id.item_livro_reservado_data_reserva));
        // One reservation exists, so the "no reservation" message is hidden.
        assertEquals(View.GONE, extrato.findViewById(R.id.activity_extrato_msg_nenhum_livro_reservado).getVisibility());
    }

    @Test
    public void deslogadoPedeLoginPrimeiroEDepoisCarrega() throws Exception {
        preferencias().setBibliotecaEscolhidaId(1);
        ExtratoActivity extrato = abrirAtividade("com.selvimex.EXTRATO");
        // Without a session, the statement first starts the login screen and waits for its result.
        Intent login = proximaAtividade(extrato);
        assertIntent("com.selvimex.LOGIN", login);
        logar("20231002", "abcd");
        // The second patron logs in before RESULT_OK arrives, so the reload shows that patron's
        // single loan and no reservations.
        shadowOf(extrato).receiveResult(login, Activity.RESULT_OK, null);
        esperarExtrato(extrato);
        assertEquals("João Souza", texto(extrato, R.id.activity_extrato_campo_nome));
        assertEquals(1, emprestados(extrato).getAdapter().getCount());
        assertEquals(View.VISIBLE, extrato.findViewById(R.id.activity_extrato_msg_nenhum_livro_reservado).getVisibility());

        // Clearing the token makes the next statement logged out again. A canceled login result
        // closes that statement.
        preferencias().setTmp(null);
        ExtratoActivity cancelado = abrirAtividade("com.selvimex.EXTRATO");
        shadowOf(cancelado).receiveResult(proximaAtividade(cancelado), Activity.RESULT_CANCELED, null);
        assertTrue(cancelado.isFinishing());
    }

    @Test
    public void renovarUmEmprestimoMudaADevolucao() throws Exception {
        logar();
        ExtratoActivity extrato = abrirExtrato();
        // The index tells the activity which row to update when the answer arrives; renovarLivro
        // alone does not carry it.
        extrato.setIndiceLivroEmprestado(0);
        extrato.renovarLivro((LivroEmprestado) emprestados(extrato).getAdapter().getItem(0));
        esperarToast("Livro Renovado");
        // A renewal moves the return date from tomorrow to seven days from today, both on screen
        // and on the web service.
        assertEquals(hojeMais(7), devolucao(extrato, 0));
        assertTrue(Requests.GET_EXTRATO(1, preferencias().getTmp()).contains("\"data-devolucao\":\"" + hojeMais(7)));
    }

    @Test
    public void duasRenovacoesAntesDaPrimeiraRespostaMudamCadaUmaSuaLinha() throws Exception {
        logar();
        ExtratoActivity extrato = abrirExtrato();
        // The index changes before the first answer arrives. Each answer is still expected to
        // update its own row, 0 and 2, not the last index set.
        for (int i : new int[] {0, 2}) {
            extrato.setIndiceLivroEmprestado(i);
            extrato.renovarLivro((LivroEmprestado) emprestados(extrato).getAdapter().getItem(i));
        }
        esperar(() -> hojeMais(7).equals(devolucao(extrato, 0)) && hojeMais(7).equals(devolucao(extrato, 2)));
    }

    @Test
    public void renovacaoRecusadaForaDoArOuSemResposta() throws Exception {
        logar();
        ExtratoActivity extrato = abrirExtrato();
        // Row 1 is at its renewal limit, so the web service's refusal is shown as a toast and the
        // date stays at today.
        LivroEmprestado fisica = (LivroEmprestado) emprestados(extrato).getAdapter().getItem(1);
        extrato.setIndiceLivroEmprestado(1);
        extrato.renovarLivro(fisica);
        esperarToast("Limite de 2 renovações atingido para \"Física Básica\"");
        assertEquals(hojeMais(0), devolucao(extrato, 1));
        // The same book is renewed three times, and each attempt fails in a different way: refused
        // by the service, no listener on the port, and an empty body. semResposta stops the
        // service itself and reuses its port.
        foraDoAr();
        extrato.renovarLivro(fisica);
        esperarToast(app.getString(R.string.msg_conexao_webservice_sem_conexao));
        semResposta();
        extrato.renovarLivro(fisica);
        esperarToast("Não foi possível renovar o livro");
    }

    @Test
    public void removerUmaReservaTiraALinha() throws Exception {
        logar();
        ExtratoActivity extrato = abrirExtrato();
        LivroReservado reserva = (LivroReservado) reservados(extrato).getAdapter().getItem(0);
        extrato.setIndiceLivroReservado(0);
        // Removal is sent with the reservation's own identifier, while the index set above picks
        // the row to drop.
        extrato.removerReservaLivro(reserva.getIdentificadorEliminar());
        esperarToast("Reserva removida");
        // The only reservation is gone, so the list is empty and the "no reservation" message
        // shows again.
        assertEquals(0, reservados(extrato).getAdapter().getCount());
        assertEquals(View.VISIBLE, extrato.findViewById(R.id.activity_extrato_msg_nenhum_livro_reservado).getVisibility());
        assertFalse(Requests.GET_EXTRATO(1, preferencias().getTmp()).contains("O Cortiço"));
    }

    @Test
    public void duasRemocoesAntesDaPrimeiraRespostaTiramAsDuasLinhas() throws Exception {
        logar();
        // A second reservation is made on the web service before the statement opens, so it loads
        // two rows.
        Requests.RESERVAR(1, preferencias().getTmp(), "1002");
        ExtratoActivity extrato = abrirExtrato();
        // Both removals are sent before either answer, and both rows are expected to go.
        for (int i = 0; i < 2; i++) {
            extrato.setIndiceLivroReservado(i);
            extrato.removerReservaLivro(((LivroReservado) reservados(extrato).getAdapter().getItem(i)).getIdentificadorEliminar());
        }
        esperar(() -> reservados(extrato).getAdapter().getCount() == 0);
        assertFalse(Requests.GET_EXTRATO(1, preferencias().getTmp()).contains("Memórias"));
    }

    @Test
    public void remocaoRecusadaMostraAMensagemDoWebService() throws Exception {
        logar();
        ExtratoActivity extrato = abrirExtrato();
        String reserva = ((LivroReservado) reservados(extrato).getAdapter().getItem(0)).getIdentificadorEliminar();
        // The reservation is removed on the web service first, so the app's own request is refused
        // and the toast shows the service's message.
        Requests.REMOVER_RESERVA(1, preferencias().getTmp(), reserva);
        extrato.setIndiceLivroReservado(0);
        extrato.removerReservaLivro(reserva);
        esperarToast("Reserva não encontrada");
    }

    @Test
    public void extratoERemocaoComSessaoEsquecidaForaDoArOuSemResposta() throws Exception {
        // A token the web service does not know yields the generic failure for the statement, not
        // the connection message.
        preferencias().setTmp("sessao-esquecida");
        abrirExtrato();
        esperarToast("Não foi possível obter o extrato");

        logar();
        ExtratoActivity extrato = abrirExtrato();
        String reserva = ((LivroReservado) reservados(extrato).getAdapter().getItem(0)).getIdentificadorEliminar();
        foraDoAr();
        // Each abrirExtrato opens a new statement screen, while the removals below still go
        // through the earlier screen.
        abrirExtrato();
        esperarToast(app.getString(R.string.msg_conexao_webservice_sem_conexao));
        extrato.removerReservaLivro(reserva);
        esperarToast(app.getString(R.string.msg_conexao_webservice_sem_conexao));
        semResposta();
        abrirExtrato();
        esperarToast("Não foi possível obter o extrato");
        extrato.removerReservaLivro(reserva);
        esperarToast("Não foi possível remover a reserva do livro");
        // Both failed removals left the row in place.
        assertEquals(1, reservados(extrato).getAdapter().getCount());
    }
}
