/*
 * Shows the details of one borrowed book passed in the intent and lets the user renew it. onCreate
 * fills in the name, due date, an optional fine and an optional cover, then wires the renew button
 * to renovarLivro. renovarLivro starts a TaskRenovar only when Preferencias.getTmp() is non-null
 * and a connection exists. The task reports back through the IGeradorRenovacao callbacks
 * getComprovanteRenovacao and erro. The due-date view is kept in a field because the renewal
 * callback rewrites it after onCreate has returned.
 */
package com.selvimex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvimex.model.ComprovanteRenovacao;
import com.selvimex.model.LivroEmprestado;
import com.selvimex.net.Conexao;
import com.selvimex.net.task.TaskRenovar;
import com.selvimex.util.Preferencias;
import com.selvimex.util.Utils;
import com.koushikdutta.ion.Ion;

import java.util.Locale;

public class LivroEmprestadoInformacoesActivity extends AppCompatActivity implements TaskRenovar.IGeradorRenovacao {

    /**
     * Parceled book read from the "LIVRO_EMPRESTADO" extra; the renew button's listener passes
     * this field to renovarLivro.
     */
    private LivroEmprestado livro;
    private boolean exibirImagem;

    private TextView textViewDataDevolucao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_livro_emprestado_informacoes);

        // Read once per creation, so a change to the preference only applies the next time the
        // screen is created.
        exibirImagem = new Preferencias(this).isExibirImagens();

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar_livro_emprestado_informacoes);
        setSupportActionBar(toolbar);

        livro = getIntent().getParcelableExtra("LIVRO_EMPRESTADO");

        TextView textViewNomeLivro = (TextView)findViewById(R.id.activity_livro_emprestado_informacoes_nome);
        textViewNomeLivro.setText(livro.getNome());

        textViewDataDevolucao = (TextView)findViewById(R.id.activity_livro_emprestado_informacoes_data_devolucao);
        textViewDataDevolucao.setText(livro.getDataDevolucaoAsString());

        TextView textViewValorMulta = (TextView)findViewById(R.id.activity_livro_emprestado_informacoes_valor_multa);
        // The fine line is shown only for a positive fine, and the amount is appended to the label
        // text from the layout. For example, label "Multa:" and 2.5 give "Multa: 2.50", with the
        // decimal separator taken from the default locale.
        if (livro.getValorMulta() > 0) {
            textViewValorMulta.setText(String.format(Locale.getDefault(), "%s %.2f",
                    textViewValorMulta.getText().toString(), livro.getValorMulta()));
            textViewValorMulta.setVisibility(View.VISIBLE);
        }

        ImageView imagemCapa = (ImageView)findViewById(R.id.activity_livro_emprestado_informacoes_imagem_capa);
        if (livro.getUrlCapa() != null && exibirImagem) {
            // Ion loads the cover off the main thread. Each pixel dimension is divided by screen
            // density, so a 96px dimension on a density 2.0 screen resizes to 48.
            Ion.with(this).load(livro.getUrlCapa()).withBitmap()
                    .resize((int) (getResources().getDimension(R.dimen.item_livro_img_largura) / getResources().getDisplayMetrics().density),
                            (int) (getResources().getDimension(R.dimen.item_livro_img_altura) / getResources().getDisplayMetrics().density))
                    .intoImageView(imagemCapa);
        }

        Button buttonRenovar = (Button)findViewById(R.id.activity_livro_emprestado_informacoes_button_renovar);
        buttonRenovar.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                renovarLivro(livro);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public void renovarLivro(LivroEmprestado livro) {
        // Without a stored tmp value no connection check is made, and erro shows the login prompt
        // with a null book.
        if (new Preferencias(this).getTmp() != null) {
            if (Conexao.isConectado(this)) {
                new TaskRenovar(this).execute(livro);
            } else {
                Toast.makeText(this, getResources().getString(R.string.msg_conexao_internet_sem_conexao), Toast.LENGTH_SHORT).show();
            }
        } else {
            erro("Faça login primeiro.", null);
        }
    }

    @Override
    public void getComprovanteRenovacao(ComprovanteRenovacao comprovante) {
        if (comprovante != null) {
            // A receipt replaces the due date on screen with its own date; a null receipt leaves
            // the old date and shows a connection message.
            textViewDataDevolucao.setText(Utils.dateToString(comprovante.getDataDevolucao()));
            Toast.makeText(this, "Livro Renovado", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Não foi possível conectar ao servidor", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void erro(String msg, LivroEmprestado livro) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
