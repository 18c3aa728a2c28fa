/*
 * Builds the rows for reserved books; each row shows the name and the reservation date formatted
 * by Utils.dateToString, plus a popup menu with a remove entry. Removing requires a non-null
 * Preferencias.getTmp(). The hosting ExtratoActivity then receives the row position and the book's
 * elimination identifier, in that order. A new row is built on each call, and the context is cast
 * inside the click handler, so the adapter depends on its host activity type.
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

import com.selvimex.model.LivroReservado;
import com.selvimex.util.Preferencias;
import com.selvimex.util.Utils;

import java.util.List;

public class LivroReservadoListAdapter extends BaseAdapter {
    /**
     * Held by reference from the caller; it is not copied.
     */
    private List<LivroReservado> listaLivros;
    private Context contexto;

    public LivroReservadoListAdapter(Context contexto, List<LivroReservado> listLivros) {
        this.listaLivros = listLivros;
        this.contexto = contexto;
    }

    public int getCount() {
        return listaLivros.size();
    }

    public LivroReservado getItem(int position) {
        return listaLivros.get(position);
    }

    public long getItemId(int position) {
        // The row id is simply its position.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final LivroReservado livro = listaLivros.get(position);
        LayoutInflater inflater = (LayoutInflater)contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is built on each call, and because position and livro are final, the nested
        // listeners use this row's values.
        View view = inflater.inflate(R.layout.item_livro_reservado, null);

        TextView textViewNomeLivro = (TextView)view.findViewById(R.id.item_livro_reservado_nome);
        textViewNomeLivro.setText(livro.getNome());

        TextView textViewDataReserva = (TextView)view.findViewById(R.id.item_livro_reservado_data_reserva);
        textViewDataReserva.setText(Utils.dateToString(livro.getDataReserva()));

        ImageView imageViewMore = (ImageView)view.findViewById(R.id.item_livro_reservado_imagem_more);
        imageViewMore.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View v) {

                PopupMenu popup = new PopupMenu(contexto, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_livro_reservado, popup.getMenu());
                popup.show();

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.menu_livro_reservado_remover) {
                            // setIndiceLivroReservado runs first, so the index is already set when
                            // removerReservaLivro is called.
                            if (new Preferencias(contexto).getTmp() != null) {
                                ((ExtratoActivity)contexto).setIndiceLivroReservado(position);
                                ((ExtratoActivity)contexto).removerReservaLivro(livro.getIdentificadorEliminar());
                            } else {
                                ((MainActivity)contexto).erro("Faça login primeiro.");
                            }
                        }

                        // Every menu click is reported as handled.
                        return true;
                    }
                });
            }
        });

        return view;
    }

}
