/*
 * Displays one catalogue book read from the "LIVRO" extra: code, type, names, description, an
 * optional cover and a status icon. Ion fetches the cover only when the book has a photo URL and
 * the image preference is on. The status text is matched case-insensitively against five string
 * resources to pick a drawable, with the unknown-status drawable as fallback.
 */
package com.selvimex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvimex.model.Livro;
import com.selvimex.util.Preferencias;
import com.koushikdutta.ion.Ion;

import org.apache.commons.lang3.text.WordUtils;

public class LivroInformacoesActivity extends AppCompatActivity {

    /**
     * The view fields are assigned and filled only in onCreate.
     */
    private ImageView livroCapa;
    private ImageView livroStatus;
    private TextView livroCodigo;
    private TextView livroTipo;
    private TextView livroNome;
    private TextView livroNomeCompleto;
    private TextView livroDescricao;
    private boolean exibirImagem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informacoes);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_livro_informacoes);
        setSupportActionBar(toolbar);

        // Read before the cover decision below; it is not refreshed while the screen is open.
        exibirImagem = new Preferencias(this).isExibirImagens();

        // getExtras() returns null when the intent carries no extras, so this screen expects to be
        // started with the "LIVRO" parcelable set.
        Livro livro = getIntent().getExtras().getParcelable("LIVRO");

        livroCapa = (ImageView)findViewById(R.id.activity_livro_informacoes_imagem_capa);
        livroStatus = (ImageView)findViewById(R.id.activity_livro_informacoes_imagem_status);

        livroCodigo = (TextView)findViewById(R.id.activity_livro_informacoes_codigo);
        livroTipo = (TextView)findViewById(R.id.activity_livro_informacoes_tipo);
        livroNome = (TextView)findViewById(R.id.activity_livro_informacoes_nome);
        livroNomeCompleto = (TextView)findViewById(R.id.activity_livro_informacoes_nome_completo);
        livroDescricao = (TextView)findViewById(R.id.activity_livro_informacoes_descricao);

        livroCodigo.setText(livro.getCodigo());
        livroTipo.setText(livro.getTipo());
        livroNome.setText(livro.getNome());
        livroNomeCompleto.setText(livro.getNomeCompleto());
        // capitalizeFully lowercases each word and then capitalises its first letter, so "LIVRO DE
        // TESTE" becomes "Livro De Teste".
        livroDescricao.setText(WordUtils.capitalizeFully(livro.getDescricao()));

        if (livro.getUrlFoto() != null && exibirImagem) {
            // Uses the larger informacoes dimensions, each converted by dividing the pixel size by
            // screen density.
            Ion.with(this)
                    .load(livro.getUrlFoto())
                    .withBitmap()
                    .resize((int) (getResources().getDimension(R.dimen.item_livro_img_largura_informacoes)/ getResources().getDisplayMetrics().density),
                            (int) (getResources().getDimension(R.dimen.item_livro_img_altura_informacoes)/ getResources().getDisplayMetrics().density))
                    .intoImageView(livroCapa);
        }

        // Kept when the status matches none of the five resource strings below.
        int idDrawable = R.drawable.desconhecido;

        // Each comparison ignores case, so a status that differs from a resource string only in
        // letter case still picks its drawable. A null status skips the matching and shows the
        // unknown icon directly.
        if (livro.getStatus() != null) {
            if (livro.getStatus().equalsIgnoreCase(getResources().getString(R.string.disponivel))) {
                idDrawable = R.drawable.disponivel;
            } else if (livro.getStatus().equalsIgnoreCase(getResources().getString(R.string.indisponivel))) {
                idDrawable = R.drawable.indisponivel;
            } else if (livro.getStatus().equalsIgnoreCase(getResources().getString(R.string.reservado))) {
                idDrawable = R.drawable.reservado;
            } else if (livro.getStatus().equalsIgnoreCase(getResources().getString(R.string.consulta_local))) {
                idDrawable = R.drawable.consulta_local;
            } else if (livro.getStatus().equalsIgnoreCase(getResources().getString(R.string.extraviado))) {
                idDrawable = R.drawable.extraviado;
            }

            livroStatus.setImageDrawable(getResources().getDrawable(idDrawable));
        } else {
            livroStatus.setImageDrawable(getResources().getDrawable(R.drawable.desconhecido));
        }
    }

}
