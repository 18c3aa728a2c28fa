/*
 * Splash screen that fills a progress bar over SPLASH_TIME_OUT milliseconds. When a delayed
 * runnable fires at that same moment, it opens the next screen and finishes itself. The next
 * screen is the library picker when no library id is stored (-1), and the main screen otherwise.
 * The Handler and the CountDownTimer are both held in fields so onDestroy can stop them.
 */
package com.selvimex;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.widget.ProgressBar;

import com.selvimex.util.Preferencias;

public class SplashActivity extends AppCompatActivity {

    private ProgressBar barraProgresso;
    private CountDownTimer countDownTimer;
    private Handler handler = new Handler();
    private static int SPLASH_TIME_OUT = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        this.barraProgresso = (ProgressBar) findViewById(R.id.progressbar_carregando);

        this.barraProgresso.getProgressDrawable().setColorFilter(getResources().getColor(R.color.verde_ifet_primary), PorterDuff.Mode.SRC_IN);
        this.barraProgresso.setProgress(0);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Executado ao fim do tempo de espera: abre a próxima activity
                chamarActivity();

                // close this activity
                finish();
            }
        }, SPLASH_TIME_OUT);


        progresso();
    }

    public void progresso() {
        final int totalProgressTime = SPLASH_TIME_OUT;

        // Ten ticks over the splash time: with 1000 ms, one tick every 100 ms.
        this.countDownTimer = new CountDownTimer(totalProgressTime, totalProgressTime / 10) {

            @Override
            public void onTick(long timeQuantity) {
                // timeQuantity is the time left, so the progress is the elapsed share in percent:
                // with 700 ms left, 100 - 700*100/1000 = 30.
                int progressoAtual = 100 - ((int) timeQuantity * 100 / totalProgressTime);
                barraProgresso.setProgress(progressoAtual);
            }

            @Override
            public void onFinish() {
                // Sets the bar to full at the end, whatever value the last tick reached.
                barraProgresso.setProgress(100);
            }
        };

        this.countDownTimer.start();
    }

    public void chamarActivity() {
        Preferencias preferencias = new Preferencias(this);

        if (preferencias.getBibliotecaEscolhidaId() == -1) {
            Intent intent = new Intent("com.selvimex.ESCOLHER_BIBLIOTECA");
            // The picker receives a caller extra naming SplashActivity.
            intent.putExtra("caller", "SplashActivity");
            startActivity(intent);
        } else {
            Intent main_intent = new Intent("com.selvimex.MAIN");
            startActivity(main_intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Back during the splash leaves the app: the next activity is not opened.
        handler.removeCallbacksAndMessages(null);
        // Stops the timer as well, so no tick updates the bar after the activity is destroyed.
        countDownTimer.cancel();
    }
}
