/*
 * Login screen: the user enters a registration number and password, which are checked as non-empty
 * and sent through TaskLogin when a connection exists. The task answers through the ILogin
 * callbacks: login(String) with a value or null, erroLogin, or erro. On a non-null value the
 * screen saves that value, the registration and the password in Preferencias, and resets alarms
 * through MainActivity.activeOrCancelAlarms. It then sets RESULT_OK and closes. The saved
 * credentials are the ones captured by validarCampos, so validation must run before the task
 * starts.
 */
package com.selvimex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvimex.model.Usuario;
import com.selvimex.net.Conexao;
import com.selvimex.net.task.TaskLogin;
import com.selvimex.util.Preferencias;

public class LoginActivity extends AppCompatActivity implements TaskLogin.ILogin {

    /**
     * Set by validarCampos and read in login(String) when the credentials are stored.
     */
    private String matricula;
    private String senha;

    private EditText campoMatricula;
    private EditText campoSenha;

    private LinearLayout layoutProgressStatus;
    private LinearLayout layoutStatus;
    private TextView labelMsgStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_login);
        setSupportActionBar(toolbar);

        campoMatricula = (EditText) findViewById(R.id.activity_extrato_campo_matricula);
        campoSenha = (EditText) findViewById(R.id.campo_password);

        layoutProgressStatus = (LinearLayout) findViewById(R.id.layout_login_progress);
        layoutStatus = (LinearLayout) findViewById(R.id.layout_login_status);
        labelMsgStatus = (TextView) findViewById(R.id.login_status_message);

        Preferencias preferencias = new Preferencias(this);

        // The password is prefilled only when a registration number is stored.
        if (preferencias.getMatricula() != null) {
            campoMatricula.setText(preferencias.getMatricula());
            campoSenha.setText(preferencias.getSenha());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    public void login(View view) {
        String matricula = campoMatricula.getText().toString();
        String senha = campoSenha.getText().toString();

        // The progress layout shows and the status layout hides only when the task actually
        // starts.
        if (validarCampos()) {
            if (Conexao.isConectado(this)) {
                layoutStatus.setVisibility(View.GONE);
                layoutProgressStatus.setVisibility(View.VISIBLE);
                new TaskLogin(this).execute(new Usuario(matricula, senha));
            } else {
                Toast.makeText(
                        this,
                        getResources().getString(R.string.msg_conexao_internet_sem_conexao),
                        Toast.LENGTH_SHORT).show();
            }

        }
    }

    private boolean validarCampos() {
        matricula = campoMatricula.getText().toString();
        senha = campoSenha.getText().toString();
        boolean valid = true;

        // Both checks always run, so with both fields empty two toasts appear and false is
        // returned.
        if (matricula.equals("")) {
            Toast.makeText(this, "Preencha a matrícula",
                    Toast.LENGTH_SHORT).show();

            valid = false;
        }

        if (senha.equals("")) {
            Toast.makeText(this, "Preencha a senha",
                    Toast.LENGTH_SHORT).show();

            valid = false;
        }

        return valid;
    }

    @Override
    public void login(String tmp) {
        layoutProgressStatus.setVisibility(View.GONE);
        layoutStatus.setVisibility(View.VISIBLE);

        // A null value is shown as an invalid login, and the screen stays open for another
        // attempt.
        if (tmp != null) {
            labelMsgStatus.setText("Login realizado com sucesso");
            Preferencias preferencias = new Preferencias(this);
            preferencias.setTmp(tmp);
            preferencias.setMatricula(matricula);
            preferencias.setSenha(senha);
            // setResult comes before finish so the caller receives RESULT_OK.
            setResult(RESULT_OK);
            MainActivity.activeOrCancelAlarms(this);
            finish();
        } else {
            labelMsgStatus.setText("Login inválido");
        }
    }

    @Override
    public void erroLogin() {
        // Only the spinner is hidden; the status layout stays hidden because login(View) hid it
        // before starting the task.
        layoutProgressStatus.setVisibility(View.GONE);
    }

    @Override
    public void erro(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
