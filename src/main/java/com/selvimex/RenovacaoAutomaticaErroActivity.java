/*
 * Screen for one loan whose automatic renewal failed. It reads the loan and the error message from
 * the launching intent, then shows the name, message, due date, fine and, if allowed, the cover.
 * Two buttons follow: one opens the statement screen, and the other retries the renewal through
 * TaskRenovar. The callbacks getComprovanteRenovacao and erro then update the due date or show a
 * toast. textViewDataDevolucao is kept as a field because the renewal result replaces its text.
 */
package com.selvimex;

import android.content.Intent;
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

public class RenovacaoAutomaticaErroActivity extends AppCompatActivity implements TaskRenovar.IGeradorRenovacao {

    private LivroEmprestado livro;
    /**
     * Copied once in onCreate from preferences; it decides whether the cover image is downloaded.
     */
    private boolean exibirImagem;

    private TextView textViewDataDevolucao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renovacao_automatica_erro);

        Preferencias preferencias = new Preferencias(this);
        this.exibirImagem = preferencias.isExibirImagens();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_renovacao_automatica_erro);
        setSupportActionBar(toolbar);

        // The intent has to carry both extras: the loan is read here and the message below, and
        // later lines dereference livro without a check.
        livro = getIntent().getParcelableExtra("LIVRO_EMPRESTADO_RENOVACAO_AUTOMATICA_ERRO");

        TextView textView_nome = (TextView) findViewById(R.id.activity_renovacao_automatica_erro_nome);
        textView_nome.setText(livro.getNome());

        TextView textView_mensagem = (TextView) findViewById(R.id.activity_renovacao_automatica_erro_mensagem);
        textView_mensagem.setText("Erro: " + getIntent().getExtras().getString("MENSAGEM_RENOVACAO_AUTOMATICA_ERRO"));

        this.textViewDataDevolucao = (TextView) findViewById(R.id.activity_renovacao_automatica_erro_data_devolucao);
        this.textViewDataDevolucao.setText(livro.getDataDevolucaoAsString());

        TextView textView_valorMulta = (TextView) findViewById(R.id.activity_renovacao_automatica_erro_valor_multa);

        // The fine is appended to the label's layout text with two decimals in the default locale.
        // For example, a label "Fine:" and a value of 3.5 give "Fine: 3.50", or "Fine: 3,50" in a
        // locale that uses a decimal comma. A fine of zero or less leaves the view as the layout
        // defines it.
        if (livro.getValorMulta() > 0) {
            String text_labelValorMulta = String.format(Locale.getDefault(), "%s %.2f", textView_valorMulta.getText().toString(), livro.getValorMulta());
            textView_valorMulta.setText(text_labelValorMulta);
            textView_valorMulta.setVisibility(View.VISIBLE);
        }

        ImageView imageView_imagemCapa = (ImageView) findViewById(R.id.activity_renovacao_automatica_erro_imagem_capa);

        // The cover is fetched with Ion only when a URL exists and image display is enabled. The
        // requested size is each dimension resource in pixels divided by the screen density, so
        // 120 px at density 2.0 asks for 60.
        if (this.livro.getUrlCapa() != null && exibirImagem) {
            Ion.with(this)
                    .load(this.livro.getUrlCapa())
                    .withBitmap()
                    .resize((int) (getResources().getDimension(R.dimen.item_livro_img_largura) / getResources().getDisplayMetrics().density), (int) (getResources().getDimension(R.dimen.item_livro_img_altura) / getResources().getDisplayMetrics().density))
                    .intoImageView(imageView_imagemCapa);
        }

        Button buttonExtrato = (Button) findViewById(R.id.activity_renovacao_automatica_erro_button_open_extrato);
        buttonExtrato.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentExtrato = new Intent("com.selvimex.EXTRATO");
                startActivity(intentExtrato);
            }
        });

        Button buttonRenovar = (Button) findViewById(R.id.activity_renovacao_automatica_erro_button_renovar);
        buttonRenovar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries with the same loan that came in the intent.
                renovarLivro(livro);
            }
        });
    }

    /**
     * Needs a non-null tmp value (logged in) and a network connection; otherwise only a toast is
     * shown and no task runs.
     */
    public void renovarLivro(LivroEmprestado livro) {
        Preferencias preferencias = new Preferencias(this);

        if (preferencias.getTmp() != null) {
            if (Conexao.isConectado(this)) {
                TaskRenovar renovar = new TaskRenovar(this);
                renovar.execute(livro);
            } else {
                Toast.makeText(this, this.getResources().getString(R.string.msg_conexao_internet_sem_conexao), Toast.LENGTH_SHORT).show();
            }
        } else {
            this.erro("Faça login primeiro.", null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void getComprovanteRenovacao(ComprovanteRenovacao comprovante) {
        if (comprovante != null) {
            // On success the due date on screen is replaced by the new date from the receipt; a
            // null receipt is reported as a connection failure.
            this.textViewDataDevolucao.setText(Utils.dateToString(comprovante.getDataDevolucao()));
            Toast.makeText(this, "Livro Renovado", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Não foi possível conectar ao servidor", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void erro(String msg, LivroEmprestado livroEmprestado) {
        // Only shows the message; the loan argument is not used here.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
