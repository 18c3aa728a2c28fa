/*
 * Shows the signed-in user's account statement. onCreate checks connectivity and the session
 * token, then either starts TaskExtrato or opens the login screen. A successful login return
 * starts the statement load again; any other outcome closes this screen. atualizarExtrato fills
 * the header fields and binds the loans and reservations lists to their adapters. renovarLivro and
 * removerReservaLivro start their tasks after the same session and network checks, and
 * getComprovanteRenovacao and atualizarListaReservados apply each outcome to the matching row.
 */
package com.selvimex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvimex.model.ComprovanteRenovacao;
import com.selvimex.model.Extrato;
import com.selvimex.model.LivroEmprestado;
import com.selvimex.model.LivroReservado;
import com.selvimex.net.Conexao;
import com.selvimex.net.task.TaskExtrato;
import com.selvimex.net.task.TaskRemoverReserva;
import com.selvimex.net.task.TaskRenovar;
import com.selvimex.util.Preferencias;
import com.selvimex.util.Utils;

import java.util.List;

/**
 * Shows the account statement with loans and reservations. Renewal and reservation-removal results
 * arrive through task callbacks and are applied to the row of the book or reservation they name.
 */
public class ExtratoActivity extends AppCompatActivity implements TaskExtrato.IGeradorExtrato, TaskRenovar.IGeradorRenovacao, TaskRemoverReserva.IGeradorRemoverReserva {
    private TextView campoExtratoNome, campoExtratoMatricula, campoExtratoDataEmissao;
    private List<LivroEmprestado> arrayLivrosEmprestados;
    private List<LivroReservado> arrayLivrosReservados;
    private ListView listaLivrosEmprestados, listaLivrosReservados;
    /**
     * The index is set through the setters before a renewal or removal is requested. Each result
     * handler sets it to the row that its result names, then resets it to -1.
     */
    private int indiceLivroEmprestado;
    private int indiceLivroReservado;
    private LinearLayout layoutProgressoExtrato;

    public static final int REQUEST_CODE = 3275470;
    public static final int RESPOSTA_OK = 1;
    public static final int RESPOSTA_ERRO = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extrato);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_extrato);
        setSupportActionBar(toolbar);

        campoExtratoNome = (TextView) findViewById(R.id.activity_extrato_campo_nome);
        campoExtratoMatricula = (TextView) findViewById(R.id.activity_extrato_campo_matricula);
        campoExtratoDataEmissao = (TextView) findViewById(R.id.activity_extrato_campo_data_emissao);
        listaLivrosEmprestados = (ListView) findViewById(R.id.activity_extrato_listView_livros_emprestados);
        listaLivrosReservados = (ListView) findViewById(R.id.activity_extrato_listView_livros_reservados);
        layoutProgressoExtrato = (LinearLayout) findViewById(R.id.layout_extrato_progress);

        // Without a connection the screen shows a message and finishes. finish does not return, so
        // the context menus below are still registered.
        if(Conexao.isConectado(ExtratoActivity.this)){
            Preferencias preferencias = new Preferencias(ExtratoActivity.this);
            // A null token means there is no session, so the statement is not requested until
            // login succeeds in onActivityResult.
            if(preferencias.getTmp() == null) {
                loginRequerido();
            }else{
                layoutProgressoExtrato.setVisibility(View.VISIBLE);
                TaskExtrato extrato = new TaskExtrato(ExtratoActivity.this);
                extrato.execute();
            }
        }else{
            Toast.makeText(ExtratoActivity.this, getResources().getString(R.string.msg_conexao_internet_sem_conexao), Toast.LENGTH_SHORT).show();
            finish();
        }
        registerForContextMenu(listaLivrosEmprestados);
        registerForContextMenu(listaLivrosReservados);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public void setIndiceLivroEmprestado(int indiceLivroEmprestado) {
        this.indiceLivroEmprestado = indiceLivroEmprestado;
    }

    public void setIndiceLivroReservado(int indiceLivroReservado) {
        this.indiceLivroReservado = indiceLivroReservado;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return true;
    }


    public void renovarLivro(LivroEmprestado livroSelecionado) {
        Preferencias preferencias = new Preferencias(ExtratoActivity.this);
        // The session check comes before the network check, so without a token the user gets the
        // login message even when offline.
        if (preferencias.getTmp() != null) {
            if(Conexao.isConectado(ExtratoActivity.this)) {
                TaskRenovar renovar = new TaskRenovar(ExtratoActivity.this);
                renovar.execute(livroSelecionado);
            }else{
                Toast.makeText(ExtratoActivity.this, getResources().getString(R.string.msg_conexao_internet_sem_conexao), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Reports through the one-argument erro, which only shows a toast.
            erro("Faça login primeiro.");
        }
    }

    public void removerReservaLivro(String idLivroSelecionado) {
        Preferencias preferencias = new Preferencias(ExtratoActivity.this);
        if (preferencias.getTmp() != null) {
            if(Conexao.isConectado(ExtratoActivity.this)) {
                TaskRemoverReserva removerReserva = new TaskRemoverReserva(ExtratoActivity.this);
                removerReserva.execute(idLivroSelecionado);
            }else{
                Toast.makeText(ExtratoActivity.this, getResources().getString(R.string.msg_conexao_internet_sem_conexao), Toast.LENGTH_SHORT).show();
            }
        } else {
            erro("Faça login primeiro.");
        }
    }

    @Override
    public void atualizarExtrato(Extrato extrato) {
        // A null statement means the server could not be reached. The progress layout is hidden at
        // the end in both cases.
        if(extrato != null) {
            this.arrayLivrosReservados = extrato.getLivrosReservados();
            this.arrayLivrosEmprestados = extrato.getLivrosEmprestados();

            campoExtratoNome.setText(extrato.getNome());
            campoExtratoMatricula.setText(extrato.getMatricula());
            campoExtratoDataEmissao.setText(extrato.getDataEmissao());

            listaLivrosEmprestados.setAdapter(new LivroEmprestadoListAdapter(ExtratoActivity.this, arrayLivrosEmprestados));
            // Each list gets a new adapter on every statement load, so rows from an earlier load
            // are replaced.
            listaLivrosReservados.setAdapter(new LivroReservadoListAdapter(ExtratoActivity.this, arrayLivrosReservados));

            Utils.setListViewHeightBasedOnChildren(listaLivrosEmprestados);
            Utils.setListViewHeightBasedOnChildren(listaLivrosReservados);

            // Each empty-list message is only ever turned on; nothing in this class hides it
            // again.
            if (arrayLivrosEmprestados.size() == 0) {
                TextView textView = (TextView) findViewById(R.id.activity_extrato_msg_nenhum_livro_emprestado);
                textView.setVisibility(View.VISIBLE);
            }
            if (arrayLivrosReservados.size() == 0) {
                TextView textView = (TextView) findViewById(R.id.activity_extrato_msg_nenhum_livro_reservado);
                textView.setVisibility(View.VISIBLE);
            }
        }else{
            Toast.makeText(ExtratoActivity.this, "Não foi possível conectar ao servidor", Toast.LENGTH_LONG).show();
        }
        layoutProgressoExtrato.setVisibility(View.GONE);
    }

    @Override
    public void getComprovanteRenovacao(ComprovanteRenovacao comprovante) {
        if(comprovante != null) {
            layoutProgressoExtrato.setVisibility(View.GONE);

            // Another renewal may have been asked before this result came.
            for (int i = 0; i < arrayLivrosEmprestados.size(); i++)
                if (arrayLivrosEmprestados.get(i).getId().equals(comprovante.getLivroId()))
                    indiceLivroEmprestado = i;

            // The loop keeps the last row whose id equals the receipt's book id; when none
            // matches, the index set before the request is used. ListView holds children only for
            // visible rows, so the position is shifted by the first visible row. For example, row
            // 7 with row 5 at the top is child 2.
            View livroElementoListView = listaLivrosEmprestados.getChildAt(indiceLivroEmprestado - listaLivrosEmprestados.getFirstVisiblePosition());
            // A row scrolled out of view gives null, and the method returns here, skipping both
            // the toast and the reset of the index to -1.
            if (livroElementoListView == null)
                return;
            TextView data_devolucao = (TextView) livroElementoListView.findViewById(R.id.item_livro_emprestado_data_devolucao);
            data_devolucao.setText(Utils.dateToString(comprovante.getDataDevolucao()));

            Toast.makeText(ExtratoActivity.this, "Livro Renovado", Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(ExtratoActivity.this, "Não foi possível conectar ao servidor", Toast.LENGTH_SHORT).show();
        }
        // After this reset, a later result with no id match computes a negative child index, gets
        // null and updates nothing.
        indiceLivroEmprestado = -1;
    }

    @Override
    public void atualizarListaReservados(String mensagem, String reserva) {
        if(mensagem != null) {
            layoutProgressoExtrato.setVisibility(View.GONE);

            // The cast holds because atualizarExtrato sets a LivroReservadoListAdapter on this
            // list.
            LivroReservadoListAdapter adapter = (LivroReservadoListAdapter) listaLivrosReservados.getAdapter();
            // Another removal may have been asked before this result came.
            for (int i = 0; i < arrayLivrosReservados.size(); i++)
                if (arrayLivrosReservados.get(i).getIdentificadorEliminar().equals(reserva))
                    indiceLivroReservado = i;
            // The index is an int, so List.remove(int) removes by position. For example, with
            // identifiers a, b, c and reserva b, position 1 goes. notifyDataSetChanged then asks
            // the list to redraw.
            arrayLivrosReservados.remove(indiceLivroReservado);
            adapter.notifyDataSetChanged();

            // Removing the last reservation turns on the empty message.
            if (arrayLivrosReservados.size() == 0) {
                TextView textView = (TextView) findViewById(R.id.activity_extrato_msg_nenhum_livro_reservado);
                textView.setVisibility(View.VISIBLE);
            }

            Toast.makeText(ExtratoActivity.this, mensagem, Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(ExtratoActivity.this, "Não foi possível conectar ao servidor", Toast.LENGTH_SHORT).show();
        }
        indiceLivroReservado = -1;
    }

    @Override
    public void erroExtrato() {
        // Only hides the progress layout; no message is shown and the screen stays open.
        layoutProgressoExtrato.setVisibility(View.GONE);
    }

    @Override
    public void loginRequerido() {
        Log.d("Extrato", "Login Requerido");
        Intent intent = new Intent("com.selvimex.LOGIN");
        // onActivityResult does not check request code 1. This is the only startActivityForResult
        // call in the class, so any result there comes from the login screen.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, including a cancelled login, closes the statement
        // screen.
        if(RESULT_OK == resultCode){
            layoutProgressoExtrato.setVisibility(View.VISIBLE);
            TaskExtrato extrato = new TaskExtrato(ExtratoActivity.this);
            extrato.execute();
        }else{
            finish();
        }
    }

    @Override
    public void erro(String msg) {
        Toast.makeText(ExtratoActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void erro(String msg, LivroEmprestado livroSelecionado) {
        // The book argument is ignored; only the message is shown.
        Toast.makeText(ExtratoActivity.this, msg, Toast.LENGTH_SHORT).show();
    }
}
