/*
 * Checks start-up as Android runs it: the launcher activity is resolved from the manifest for the
 * package. The splash fills its progress bar over one second of main-looper time and finishes. It
 * then starts the library chooser or the main screen, depending on whether a library is stored.
 */
package com.selvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;

import org.junit.Test;

import java.time.Duration;

/** Android starts the manifest's launcher; the splash opens the chooser, or the main screen. */
public class InicioTest extends AppTeste {

    private SplashActivity iniciar() throws Exception {
        Intent lancador = app.getPackageManager().getLaunchIntentForPackage("com.selvimex");
        SplashActivity splash = this.<SplashActivity>abrir(lancador).get();
        ProgressBar barra = splash.findViewById(R.id.progressbar_carregando);
        assertNotNull(barra.getProgressDrawable());
        // idleFor advances the looper's clock by one second, so the splash's delayed steps run
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(100, barra.getProgress());
        assertTrue(splash.isFinishing());
        return splash;
    }

    @Test
    public void primeiraVezAbreOEscolhaDeBiblioteca() throws Exception {
        // With fresh preferences, no library is stored, so the chooser opens and names the splash
        // as its caller.
        Intent proxima = proximaAtividade(iniciar());
        assertIntent("com.selvimex.ESCOLHER_BIBLIOTECA", proxima);
        assertEquals("SplashActivity", proxima.getStringExtra("caller"));
        assertNotNull(abrir(proxima).get().findViewById(R.id.activity_escolher_biblioteca_campo_matricula));
    }

    @Test
    public void comBibliotecaEscolhidaAbreATelaPrincipal() throws Exception {
        preferencias().setBibliotecaEscolhidaId(1);
        assertIntent("com.selvimex.MAIN", proximaAtividade(iniciar()));
    }
}
