/*
 * Turns a list of borrowed books into rows showing id, name and due date, each with a popup menu.
 * Choosing the renew entry checks Preferencias.getTmp(). When that value is set, the handler
 * records the row position on the hosting ExtratoActivity and then asks it to renew that book. The
 * context is cast to an activity type inside the menu handler, so the adapter only works when that
 * activity hosts it.
 */
package com.selvimex;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvimex.model.LivroEmprestado;
import com.selvimex.util.Preferencias;

import java.util.List;

public class LivroEmprestadoListAdapter extends BaseAdapter {
    /**
     * Held by reference, so getCount and getItem always read the caller's current list.
     */
    private List<LivroEmprestado> listaLivros;
    private Context contexto;

    public LivroEmprestadoListAdapter(Context contexto, List<LivroEmprestado> listLivros) {
        this.listaLivros = listLivros;
        this.contexto = contexto;
    }

    public int getCount() {
        return listaLivros.size();
    }

    public LivroEmprestado getItem(int position) {
        return listaLivros.get(position);
    }

    public long getItemId(int position) {
        // The row id is simply its position.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final LivroEmprestado livro = listaLivros.get(position);
        LayoutInflater inflater = (LayoutInflater)contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call without using convertView, so each listener below
        // captures this call's final position and book.
        View view = inflater.inflate(R.layout.item_livro_emprestado, null);

        TextView textViewIdLivro = (TextView)view.findViewById(R.id.item_livro_emprestado_id);
        textViewIdLivro.setText(livro.getId());

        TextView textViewNomeLivro = (TextView)view.findViewById(R.id.item_livro_emprestado_nome);
        textViewNomeLivro.setText(livro.getNome());

        TextView textViewDataDevolucao = (TextView)view.findViewById(R.id.item_livro_emprestado_data_devolucao);
        textViewDataDevolucao.setText(livro.getDataDevolucaoAsString());

        ImageView imageViewMore = (ImageView)view.findViewById(R.id.item_livro_emprestado_imagem_more);
        imageViewMore.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View v) {

                PopupMenu popup = new PopupMenu(contexto, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_livro_emprestado, popup.getMenu());
                popup.show();

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        if (item.getItemId() == R.id.menu_livro_emprestado_renovar) {
                            // The index is set before renovarLivro, so the activity already holds
                            // the row position when the renewal is requested.
                            if (new Preferencias(contexto).getTmp() != null) {
                                ((ExtratoActivity)contexto).setIndiceLivroEmprestado(position);
                                ((ExtratoActivity)contexto).renovarLivro(livro);
                            } else {
                                ((MainActivity)contexto).erro("Faça login primeiro.");
                            }
                        }

                        // Returns true for every item, so any click is marked as handled, even on
                        // entries other than renew.
                        return true;
                    }
                });
            }
        });

        return view;
    }

}
