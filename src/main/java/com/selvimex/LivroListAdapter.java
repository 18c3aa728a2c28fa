/*
 * Builds the rows for book search results; each row shows the name, an optional cover and a status
 * icon, and carries two actions. Tapping the card starts an intent with action
 * "com.selvimex.LIVRO_INFORMACOES" carrying the book under "LIVRO", the key
 * LivroInformacoesActivity reads back with getParcelable. The row's popup menu offers reserve,
 * which calls reservarLivro on the hosting MainActivity with the book code. The image preference
 * is read once in the constructor, so every row built by one adapter follows the same setting.
 */
package com.selvimex;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvimex.model.Livro;
import com.selvimex.util.Preferencias;
import com.koushikdutta.ion.Ion;

import java.util.List;

public class LivroListAdapter extends BaseAdapter {

    /**
     * HTML template with one %s slot for an image URL. When passed through String.format, each
     * "%%" becomes a literal percent sign, giving width and height of 100%.
     */
    private final static String htmlFotoLivro = "<html><head><meta http-equiv=\"Content-Type\" " +
            "content=\"text/html; charset=utf-8\"></head>" +
            "<body bgcolor=\"#E5EBD1\"><img class=\"resizeImage\" src=\"%s\" width=\"100%%\" height=\"100%%\" " +
            "alt=\"\" align=\"middle\"/></body></html>";

    /**
     * Kept by reference; getCount, getItem and getView read it on each call.
     */
    private List<Livro> listaLivros;
    private Context contexto;
    private boolean exibirImagem;

    public LivroListAdapter(Context contexto, List<Livro> listLivros) {
        this.listaLivros = listLivros;
        this.contexto = contexto;
        this.exibirImagem = new Preferencias(contexto).isExibirImagens();
    }

    public int getCount() {
        return listaLivros.size();
    }

    public Livro getItem(int position) {
        return listaLivros.get(position);
    }

    public long getItemId(int position) {
        // The row id is simply its position.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final Livro livro = listaLivros.get(position);
        LayoutInflater inflater = (LayoutInflater)contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call, so the click listeners close over this call's
        // final livro.
        View view = inflater.inflate(R.layout.item_livro_busca, null);

        TextView nomeLivro = (TextView)view.findViewById(R.id.item_livro_busca_nome_livro);
        nomeLivro.setText(livro.getNome());

        ImageView imagemCapa = (ImageView)view.findViewById(R.id.item_livro_busca_imagem_capa);
        // No load starts when the URL is null or images are turned off. Ion resizes to the pixel
        // dimension divided by density, so 120px at density 1.5 gives 80.
        if (livro.getUrlFoto() != null && exibirImagem) {
            Ion.with(contexto)
                    .load(livro.getUrlFoto())
                    .withBitmap()
                    .resize((int) (contexto.getResources().getDimension(R.dimen.item_livro_img_largura) / contexto.getResources().getDisplayMetrics().density),
                            (int) (contexto.getResources().getDimension(R.dimen.item_livro_img_altura) / contexto.getResources().getDisplayMetrics().density))
                    .intoImageView(imagemCapa);
        }

        ImageView imagemStatus = (ImageView)view.findViewById(R.id.item_livro_busca_imagem_status);

        // Fallback drawable for a status that matches none of the five resource strings.
        int idDrawable = R.drawable.desconhecido;

        // Uses the same case-insensitive matching as LivroInformacoesActivity, and the resource
        // strings are looked up again for each row.
        if (livro.getStatus() != null) {
            if (livro.getStatus().equalsIgnoreCase(contexto.getResources().getString(R.string.disponivel))) {
                idDrawable = R.drawable.disponivel;
            } else if (livro.getStatus().equalsIgnoreCase(contexto.getResources().getString(R.string.indisponivel))) {
                idDrawable = R.drawable.indisponivel;
            } else if (livro.getStatus().equalsIgnoreCase(contexto.getResources().getString(R.string.reservado))) {
                idDrawable = R.drawable.reservado;
            } else if (livro.getStatus().equalsIgnoreCase(contexto.getResources().getString(R.string.consulta_local))) {
                idDrawable = R.drawable.consulta_local;
            } else if (livro.getStatus().equalsIgnoreCase(contexto.getResources().getString(R.string.extraviado))) {
                idDrawable = R.drawable.extraviado;
            }

            imagemStatus.setImageDrawable(contexto.getResources().getDrawable(idDrawable));
        } else {
            imagemStatus.setImageDrawable(contexto.getResources().getDrawable(R.drawable.desconhecido));
        }

        CardView cardViewLivroBusca = (CardView)view.findViewById(R.id.card_view_livro_busca);
        // The listener sends the livro captured for this row, so each card opens its own book.
        cardViewLivroBusca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("com.selvimex.LIVRO_INFORMACOES");
                intent.putExtra("LIVRO", livro);
                contexto.startActivity(intent);
            }
        });

        ImageView imageViewMore = (ImageView)view.findViewById(R.id.item_livro_busca_imagem_more);
        imageViewMore.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View v) {

                PopupMenu popup = new PopupMenu(contexto, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_livro, popup.getMenu());
                popup.show();

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // The cast requires the adapter's context to be a MainActivity.
                        if (item.getItemId() == R.id.menu_livro_reservar) {
                            ((MainActivity)contexto).reservarLivro(livro.getCodigo());
                        }

                        // Any menu click is reported as handled.
                        return true;
                    }
                });
            }
        });

        return view;
    }

}
