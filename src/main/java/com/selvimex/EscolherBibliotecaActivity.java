/*
 * Lets the user pick a library from an autocomplete list, filtered by case-insensitive substring,
 * and stores its id in Preferencias. escolher acts on the tapped item: the same library just
 * closes the screen, and a new one is saved at once when no session token exists. When a token
 * exists, a logout runs first instead. Each logout callback ends in deslogaEFinaliza, which clears
 * the credentials and saves the new id. finalizaActivity then opens the main screen or returns a
 * result, depending on which caller started this screen.
 */
package com.selvimex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;

import com.selvimex.model.Instituicao;
import com.selvimex.net.task.TaskLogout;
import com.selvimex.util.Instituicoes;
import com.selvimex.util.Preferencias;

import java.util.ArrayList;
import java.util.List;

public class EscolherBibliotecaActivity extends AppCompatActivity implements TaskLogout.IGeradorLogout {
    /**
     * Null until a suggestion is tapped. Typing text without tapping keeps the previous pick, and
     * escolher does nothing while this is null.
     */
    private Instituicao instituicaoEscolhida;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_escolher_biblioteca);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_escolher_biblioteca);
        setSupportActionBar(toolbar);

        final InstituicoesArrayAdapter adapter = new InstituicoesArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, Instituicoes.getInstituicoesListadas());

        final AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.activity_escolher_biblioteca_campo_matricula);
        autoCompleteTextView.setAdapter(adapter);
        autoCompleteTextView.setThreshold(0);

        // A threshold of 0 plus showDropDown on every touch opens the list before anything is
        // typed. Returning false lets the view still handle the touch for focus and cursor.
        autoCompleteTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                autoCompleteTextView.showDropDown();
                return false;
            }
        });

        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is fetched through the adapter because position indexes the filtered
                // instituicoesExibidas list, not the full list.
                instituicaoEscolhida = (Instituicao) adapter.getItem(position);
            }
        });

    }

    /**
     * instituicoesExibidas is the list currently shown and instituicoesOriginais is the unfiltered
     * source. Every filter pass starts from instituicoesOriginais, so both narrowing and widening
     * the text work.
     */
    private class InstituicoesArrayAdapter extends ArrayAdapter implements Filterable {
        List<Instituicao> instituicoesOriginais;
        List<Instituicao> instituicoesExibidas;

        InstituicoesArrayAdapter(Context context, int textViewResourceId, List<Instituicao> lista){
            // The list also goes to the superclass, but getCount and getItem are overridden to
            // read instituicoesExibidas. So what the superclass holds is not what the dropdown
            // shows.
            super(context, textViewResourceId, lista);
            this.instituicoesExibidas = lista;
            instituicoesOriginais = lista;
        }

        @Override
        public int getCount() {
            // publishResults can set instituicoesExibidas to null when the constraint is null, so a
            // null list counts as 0 items.
            return instituicoesExibidas == null ? 0 : instituicoesExibidas.size();
        }

        @Override
        public Object getItem(int position) {
            return instituicoesExibidas.get(position);
        }

        @NonNull
        @Override
        public Filter getFilter(){
            return new StringFilter();
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions in the filtered list, so the same institution can get a different
            // id after each filter pass.
            return position;
        }

        private class StringFilter extends Filter{
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Filter runs this on a worker thread. A null constraint gives null values and
                // count 0, which getCount treats as an empty list.
                FilterResults results = new FilterResults();
                results.values = null;
                results.count = 0;

                if(constraint != null){
                    String filter = constraint.toString().toLowerCase();
                    int count = instituicoesOriginais.size();
                    ArrayList<Instituicao> newList = new ArrayList<Instituicao>(count);
                    Instituicao instituicao;

                    for (int i = 0; i < count; i++) {
                        instituicao = instituicoesOriginais.get(i);
                        // Both sides are lowercased, so the text bib matches Biblioteca Central.
                        // An empty constraint matches every item, because contains of an empty
                        // string is true.
                        if (instituicao.stringToCompare().toLowerCase().contains(filter)) {
                            newList.add(instituicao);
                        }
                    }

                    results.values = newList;
                    results.count = newList.size();
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter calls this on the UI thread, so the list is replaced and the dropdown is
                // notified in the same step.
                instituicoesExibidas = (ArrayList<Instituicao>) results.values;
                notifyDataSetChanged();
            }
        }
    }

    public void escolher(View v) {
        if (instituicaoEscolhida != null) {
            Preferencias preferencias = new Preferencias(EscolherBibliotecaActivity.this);
            Instituicao i = Instituicoes.getInstituicao(preferencias.getBibliotecaEscolhidaId());

            String caller = getIntent().getStringExtra("caller");

            // A different library, or no saved one, while a session token exists needs a logout
            // first. Without a token the new id is saved directly.
            if ((i == null) || (instituicaoEscolhida.getId() != i.getId())) {
                if (preferencias.getTmp() != null) {
                    if (i != null) {
                        // With a known current library, Logout receives a confirmation text. When
                        // the saved id matches no library, TaskLogout starts right away with this
                        // activity as its callback target.
                        new Logout(EscolherBibliotecaActivity.this, "", "Você será deslogado se mudar a biblioteca, tem certeza?").executar();
                    } else {
                        TaskLogout logout = new TaskLogout(EscolherBibliotecaActivity.this);
                        logout.execute();
                    }

                } else {
                    preferencias.setBibliotecaEscolhidaId(instituicaoEscolhida.getId());
                    finalizaActivity(caller);
                }
            } else if (instituicaoEscolhida.getId() == i.getId()) {
                // Same library as the saved one: nothing is written and the screen just closes.
                finalizaActivity(caller);
            }
        }
    }

    public void finalizaActivity(String caller){
        // A null or unrecognised caller only finishes the screen.
        if(caller != null) {

            if (caller.equalsIgnoreCase("SplashActivity")){
                Intent intent = new Intent("com.selvimex.MAIN");
                startActivity(intent);
            }

            if (caller.equalsIgnoreCase("ConfiguracoesActivity")){
                Intent intent = new Intent();
                intent.putExtra("atualizadoBiblioteca", true);
                setResult(RESULT_OK, intent);
            }
        }

        finish();
    }

    public void deslogaEFinaliza(){
        Preferencias preferencias = new Preferencias(EscolherBibliotecaActivity.this);
        preferencias.setTmp(null);
        preferencias.setSenha(null);
        preferencias.setMatricula(null);
        // Uses instituicaoEscolhida, which escolher checks for null before starting any logout.
        preferencias.setBibliotecaEscolhidaId(instituicaoEscolhida.getId());

        String caller = getIntent().getStringExtra("caller");

        finalizaActivity(caller);
    }
    @Override
    public void logout(String mensagem) {
        deslogaEFinaliza();
    }

    @Override
    public void erroLogout() {
        deslogaEFinaliza();
    }
    @Override
    public void erro(String mensagem) {
        deslogaEFinaliza();

    }
}
