/*
 * Main screen of the app: the user types a query into the toolbar search field, the activity
 * starts a TaskBusca, and the progress layout stays up until atualizarListaLivros or
 * errorAtualizarLivros swaps it for the result list, the legend or a status message. Paging shares
 * paginaAtual, proximaPagina and textoBusca across buscarLivros, paginaAnterior and paginaProxima,
 * and every search path ends in atualizarEstadoBotaoPaginaAnterior. The navigation drawer opens
 * the statement, settings and about screens, and it switches between login and logout depending on
 * whether the stored tmp value is null. Reservations run through TaskReservar. The static
 * activeOrCancelAlarms schedules or cancels the two repeating background alarms from the user's
 * preferences.
 */
package com.selvimex;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvimex.model.ComprovanteReserva;
import com.selvimex.model.Livro;
import com.selvimex.net.Conexao;
import com.selvimex.net.task.TaskBusca;
import com.selvimex.net.task.TaskLogout;
import com.selvimex.net.task.TaskReservar;
import com.selvimex.service.RenovacaoAutomatica;
import com.selvimex.service.VerificadorAlarme;
import com.selvimex.util.Preferencias;
import com.selvimex.util.Utils;

import java.util.Calendar;
import java.util.List;

public class MainActivity extends AppCompatActivity implements TaskBusca.IBuscaLivros, TaskReservar.IGeradorReservar, TaskLogout.IGeradorLogout {

    /**
     * Ids passed to Utils.activeAlarmManager and Utils.cancelAlarmManager; each alarm uses the
     * same id in both its schedule call and its cancel call.
     */
    public static final int ALARM_EXTRATO = 1;
    public static final int ALARM_RENOVACAO_AUTOMATICA = 2;

    /**
     * Repeat interval for both alarms: 12 × AlarmManager.INTERVAL_HOUR = 43,200,000 ms, so twice a
     * day.
     */
    private static long tempoAtualizacaoAlarme = AlarmManager.INTERVAL_HOUR * 12;
    private static long tempoAlarmeRenovacaoAutomatica = AlarmManager.INTERVAL_HOUR * 12;
    private AlarmManager alarmManager;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    /**
     * Between searches both counters hold the number of the page on screen: 1 and 1 after a new
     * search, 2 and 2 after one Next. Each request passes the old paginaAtual as start and the
     * updated proximaPagina as prox. For example, Next from page 1 sends (1, 2) and Previous from
     * page 2 sends (2, 1).
     */
    private int paginaAtual = 0;
    private int proximaPagina = 1;
    /**
     * Last query that was actually sent. It stays null until the first accepted submit, and that
     * is how the paging buttons tell that no search has run yet.
     */
    private String textoBusca;
    /**
     * Page size from preferences, reloaded in onResume; paginaProxima compares the list's row
     * count against it.
     */
    private int numeroResultadosPagina;

    private ListView listaLivrosBuscados;
    private LinearLayout layoutProgressoBusca;
    private SearchView campoBusca;
    private ImageButton botaoPaginaAnterior;
    private ImageButton botaoPaginaProxima;
    private TextView msgStatusPesquisa;
    private RelativeLayout layoutLegenda;
    private TextView labelPaginaNumero;
    private RelativeLayout layoutBotoesInferiores;
    private Parcelable listaLivrosState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionBar.setDisplayHomeAsUpEnabled(true);

        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        // Must run after navigationView and drawerLayout are assigned, because the listener closes
        // drawerLayout.
        addEventsNavigationView();

        // onCreateOptionsMenu later replaces campoBusca with the search menu item's action view;
        // the null checks in onResume and atualizarListaLivros cover the time before that.
        campoBusca = (SearchView) findViewById(R.id.action_search);
        listaLivrosBuscados = (ListView) findViewById(R.id.listView_livros_buscados);
        layoutProgressoBusca = (LinearLayout) findViewById(R.id.layout_busca_progress);
        botaoPaginaAnterior = (ImageButton) findViewById(R.id.btn_anterior);
        botaoPaginaProxima = (ImageButton) findViewById(R.id.btn_proxima);
        msgStatusPesquisa = (TextView) findViewById(R.id.textview_status_pesquisa);
        layoutLegenda = (RelativeLayout) findViewById(R.id.main_aba_busca_layout_legenda);
        labelPaginaNumero = (TextView) findViewById(R.id.label_pagina_numero);
        layoutBotoesInferiores = (RelativeLayout) findViewById(R.id.layout_botoes_inferiores);

        registerForContextMenu(this.listaLivrosBuscados);
    }

    protected void onResume() {
        super.onResume();
        Preferencias preferencias = new Preferencias(this);
        // Read here rather than in onCreate, so a page size changed in the settings screen applies
        // when the user returns to this activity.
        numeroResultadosPagina = preferencias.getNumeroResultadosPagina();

        if (campoBusca != null) {
            // Drops focus from the search field so it does not take input again when the screen
            // returns.
            campoBusca.clearFocus();
        }
    }

    private void addEventsNavigationView() {
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    // Unchecks the tapped item so no drawer entry stays highlighted, and closes
                    // the drawer before the chosen screen or action starts.
                    item.setChecked(false);
                    drawerLayout.closeDrawers();

                    switch (item.getItemId()) {
                        case R.id.navigation_item_extrato:
                            chamarActivityExtrato();
                            return true;
                        case R.id.navigation_item_configuracoes:
                            chamarActivityConfiguracoes();
                            return true;
                        case R.id.navigation_item_login_logout:
                            Preferencias preferencias = new Preferencias(getBaseContext());

                            // A null tmp value means nobody is logged in (logout sets it to null),
                            // so this one entry leads either to login or to logout.
                            if (preferencias.getTmp() == null) {
                                chamarActivityLogin();
                            } else {
                                chamarLogout();
                            }

                            return true;
                        case R.id.navigation_item_sobre:
                            chamarActivitySobre();
                            return true;
                        default:
                            Toast.makeText(getApplicationContext(), "Somethings Wrong", Toast.LENGTH_SHORT).show();
                            return true;
                    }
                }
            });
        }

    }

    /**
     * The start time is today at hour 11 with the current minutes and seconds kept. Called at
     * 15:42:10, it yields 11:42:10 today, which can already be in the past. Utils receives that
     * time, the 12 hour interval and VerificadorAlarme as the target.
     */
    private static void setRepeatingAlarm(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 11);

        Utils.activeAlarmManager(context, ALARM_EXTRATO, 0, calendar.getTimeInMillis(), tempoAtualizacaoAlarme, VerificadorAlarme.class);
    }

    /**
     * Same as setRepeatingAlarm, but it also fixes the minute at 20, so the start is 11:20 today
     * with the current seconds kept; the target class is RenovacaoAutomatica.
     */
    private static void setRepeatingRenovacaoAutomatica(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 11);
        calendar.set(Calendar.MINUTE, 20);

        Utils.activeAlarmManager(context, ALARM_RENOVACAO_AUTOMATICA, 1, calendar.getTimeInMillis(), tempoAlarmeRenovacaoAutomatica, RenovacaoAutomatica.class);
    }

    /**
     * Works with any Context, not only this activity. The statement alarm runs only when
     * notifications are on and automatic renewal is off; the renewal alarm follows the automatic
     * renewal flag alone. So notifications on plus renewal on cancels the statement alarm and
     * schedules the renewal one, and both flags off cancels both.
     */
    public static void activeOrCancelAlarms(Context context) {
        Preferencias preferencias = new Preferencias(context);

        if (preferencias.isNotificacoes() && !preferencias.isRenovacaoAutomatica()) {
            setRepeatingAlarm(context);
        } else {
            Utils.cancelAlarmManager(context, ALARM_EXTRATO, VerificadorAlarme.class);
        }

        if (preferencias.isRenovacaoAutomatica()) {
            setRepeatingRenovacaoAutomatica(context);
        } else {
            Utils.cancelAlarmManager(context, ALARM_RENOVACAO_AUTOMATICA, RenovacaoAutomatica.class);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Rebinds campoBusca to the toolbar's action view; the submit listener and the paging
        // methods all read and set the query on this instance.
        campoBusca = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Shows an expanded, full-width field instead of a search icon; clearFocus keeps it from
        // taking focus when the menu is built.
        campoBusca.setIconifiedByDefault(false);
        campoBusca.setMaxWidth(Integer.MAX_VALUE);
        campoBusca.clearFocus();
        campoBusca.setQueryHint(getResources().getString(R.string.busca));
        campoBusca.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Submitting goes through buscarLivros(View), which trims and checks the query itself;
            // the view argument is not used there.
            public boolean onQueryTextSubmit(String query) {
                buscarLivros(campoBusca);
                return true;
            }

            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the SearchView's default handling; no search
                // runs until submit.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Sets the drawer's login/logout title from the current tmp value each time the
                // drawer opens from the home button, since the login state may have changed in the
                // meantime.
                Preferencias preferencias = new Preferencias(this.getBaseContext());

                if (preferencias.getTmp() == null) {
                    navigationView.getMenu().findItem(R.id.navigation_item_login_logout).setTitle(R.string.login);
                } else {
                    navigationView.getMenu().findItem(R.id.navigation_item_login_logout).setTitle(R.string.logout);
                }

                drawerLayout.openDrawer(GravityCompat.START);
                return true;
        }

        return super.onOptionsItemSelected(item);

    }

    private void chamarActivityExtrato() {
        // Screens are opened through implicit action strings, so each action has to be declared
        // for its activity in the manifest.
        Intent intentExtrato = new Intent("com.selvimex.EXTRATO");
        startActivity(intentExtrato);
    }

    private void chamarActivityLogin() {
        Intent intentLogin = new Intent("com.selvimex.LOGIN");
        startActivity(intentLogin);
    }

    private void chamarActivitySobre() {
        Intent intentSobre = new Intent("com.selvimex.SOBRE");
        startActivity(intentSobre);
    }

    private void chamarActivityConfiguracoes() {
        Intent intentConfiguracoes = new Intent("com.selvimex.CONFIGURACOES");
        startActivity(intentConfiguracoes);
    }

    private void chamarLogout() {
        // Hands a title and the question text to Logout and runs it; the local login data is
        // cleared in logout(String).
        Logout logout = new Logout(this, "Deslogar", "Tem certeza que deseja deslogar???");
        logout.executar();
    }

    /**
     * Chama a tarefa assíncrona responsável por carregar a lista com materiais bibliográficos que correspondem aos parâmetros informados.
     *
     * @param stringBusca Texto a ser buscado no acervo.
     * @param start       Página atual da busca.
     * @param prox        Página a ser carregada.
     */
    public void buscarLivros(String stringBusca, int start, int prox) {
        // The search text and the page numbers go to TaskBusca as strings, in the order text,
        // start, prox. The views then switch to the loading state, and the list, status message,
        // legend and paging bar stay hidden until atualizarListaLivros or errorAtualizarLivros
        // runs.
        TaskBusca tarefaBusca = new TaskBusca(this);
        tarefaBusca.execute(stringBusca, String.valueOf(start), String.valueOf(prox));

        this.listaLivrosBuscados.setVisibility(View.GONE);
        this.layoutProgressoBusca.setVisibility(View.VISIBLE);
        this.msgStatusPesquisa.setVisibility(View.GONE);
        this.layoutLegenda.setVisibility(View.GONE);
        this.layoutBotoesInferiores.setVisibility(View.GONE);
    }

    /**
     * Needs a non-null tmp value and a network connection. The result comes back through
     * getComprovanteReserva; without a login the user only gets a toast through erro.
     */
    public void reservarLivro(String id) {
        Preferencias preferencias = new Preferencias(this);

        if (preferencias.getTmp() != null) {
            if (Conexao.isConectado(this)) {
                TaskReservar taskReservar = new TaskReservar(this);
                taskReservar.execute(id);
            } else {
                Toast.makeText(this, this.getResources().getString(R.string.msg_conexao_internet_sem_conexao), Toast.LENGTH_SHORT).show();
            }
        } else {
            this.erro("Faça login primeiro.");
        }
    }

    public void atualizarEstadoBotaoPaginaAnterior() {
        // Page 1 or lower, including 0 before any search, disables the Previous button;
        // paginaAnterior has no lower-bound check of its own and relies on this.
        if (this.paginaAtual <= 1) {
            this.botaoPaginaAnterior.setEnabled(false);
        } else {
            this.botaoPaginaAnterior.setEnabled(true);
        }
    }

    public void buscarLivros(View view) {
        // Trimmed, so a query of only spaces counts as empty and is rejected. The paged text
        // changes only when the search is sent.
        String texto = this.campoBusca.getQuery().toString().trim();

        if (!texto.equals("")) {
            if (Conexao.isConectado(this)) {
                textoBusca = texto;
                // Hides the soft keyboard so the results are not covered.
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(this.campoBusca.getWindowToken(), 0);

                // A new query always restarts paging. The request goes out as (0, 1), and
                // paginaAtual is raised to 1 right after, before the results arrive, so
                // atualizarListaLivros labels the page 1.
                this.paginaAtual = 0;
                this.proximaPagina = 1;

                buscarLivros(textoBusca, this.paginaAtual, this.proximaPagina);

                this.paginaAtual++;
            } else {
                Toast.makeText(this, this.getResources().getString(R.string.msg_conexao_internet_sem_conexao), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, this.getResources().getString(R.string.msg_forneca_texto_busca), Toast.LENGTH_SHORT).show();
        }

        // Also runs when the search was rejected, so the button always matches the current page
        // state.
        atualizarEstadoBotaoPaginaAnterior();
    }

    public void paginaAnterior(View view) {
        if (textoBusca != null) {
            if (Conexao.isConectado(this)) {
                // Restores the last sent query into the field, since the user may have edited it
                // without submitting.
                this.campoBusca.setQuery(textoBusca, false);
                // Steps both counters down by one: from page 2 this sends (2, 1) and ends with
                // paginaAtual at 1.
                this.proximaPagina--;

                buscarLivros(textoBusca, this.paginaAtual, this.proximaPagina);

                this.paginaAtual--;
            } else {
                Toast.makeText(this, this.getResources().getString(R.string.msg_conexao_internet_sem_conexao), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, this.getResources().getString(R.string.msg_forneca_texto_busca), Toast.LENGTH_SHORT).show();
        }

        atualizarEstadoBotaoPaginaAnterior();
    }

    public void paginaProxima(View view) {
        if (textoBusca != null) {
            // A full page, meaning a row count equal to numeroResultadosPagina, is taken as a sign
            // that more results may exist. With a page size of 10 and 7 rows shown, the user is
            // told there are no more results and no request is made.
            if (this.listaLivrosBuscados.getAdapter().getCount() == this.numeroResultadosPagina) {
                if (Conexao.isConectado(this)) {
                    this.campoBusca.setQuery(textoBusca, false);
                    // From page 1 this sends (1, 2) and leaves both counters at 2.
                    this.proximaPagina++;

                    this.buscarLivros(textoBusca, this.paginaAtual, this.proximaPagina);
                    this.paginaAtual++;
                } else {
                    Toast.makeText(this, this.getResources().getString(R.string.msg_conexao_internet_sem_conexao), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, this.getResources().getString(R.string.msg_nao_ha_mais_resultados_para_esta_busca), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, this.getResources().getString(R.string.msg_forneca_texto_busca), Toast.LENGTH_SHORT).show();
        }

        atualizarEstadoBotaoPaginaAnterior();
    }

    @Override
    public void atualizarListaLivros(List<Livro> livros, int numLivros) {
        this.layoutProgressoBusca.setVisibility(View.GONE);
        this.listaLivrosBuscados.setVisibility(View.VISIBLE);
        // paginaAtual was already advanced when the request started, so the label shows the page
        // that was just fetched.
        this.labelPaginaNumero.setText(String.valueOf(this.paginaAtual));

        // A new adapter is built for every page; paginaProxima counts rows through it.
        LivroListAdapter listAdapter = new LivroListAdapter(this, livros);
        this.listaLivrosBuscados.setAdapter(listAdapter);

        // An empty page shows the status message and legend and keeps the paging bar hidden from
        // buscarLivros, so the user cannot page on from an empty result.
        if (livros.size() == 0) {
            this.msgStatusPesquisa.setVisibility(View.VISIBLE);
            this.layoutLegenda.setVisibility(View.VISIBLE);
        } else {

            this.msgStatusPesquisa.setVisibility(View.GONE);
            this.layoutLegenda.setVisibility(View.GONE);
            this.layoutBotoesInferiores.setVisibility(View.VISIBLE);
        }

        if (campoBusca != null) {
            campoBusca.clearFocus();
        }
    }

    @Override
    public void errorAtualizarLivros() {
        // The list stays hidden from buscarLivros, so a failed search shows only the status
        // message and the legend.
        this.layoutProgressoBusca.setVisibility(View.GONE);
        this.msgStatusPesquisa.setVisibility(View.VISIBLE);
        this.layoutLegenda.setVisibility(View.VISIBLE);
        this.layoutBotoesInferiores.setVisibility(View.GONE);
    }

    @Override
    public void getComprovanteReserva(ComprovanteReserva reserva) {
        // A null receipt is reported as a connection failure.
        if (reserva != null) {
            this.layoutProgressoBusca.setVisibility(View.GONE);
            Toast.makeText(this, "Livro Reservado", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Não foi possível conectar ao servidor", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void logout(String msg) {
        // A null message falls back to a default text. Clearing tmp is what the drawer and
        // reservarLivro check to treat the user as logged out; the stored password is cleared as
        // well.
        String mensagem = (msg == null) ? "Você foi deslogado." : msg;

        Preferencias preferencias = new Preferencias(this);
        preferencias.setTmp(null);
        preferencias.setSenha(null);

        Toast.makeText(this, mensagem, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void erroLogout() {

    }

    @Override
    public void erro(String msg) {
        // Shared error path for the task callbacks and for the not-logged-in case in
        // reservarLivro; it only shows a short toast.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }
}
