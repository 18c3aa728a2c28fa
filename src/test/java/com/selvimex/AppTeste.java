package com.selvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.selvimex.util.Preferencias;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import biblioteca.ServidorBiblioteca;

/**
 * Base of the tests: Robolectric is the host, and the web service is the replacement in stubs/,
 * started here once on a free loopback port that the app is pointed at through its setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTeste {

    static final String MATRICULA = "20231001", SENHA = "1234";

    private static ServidorBiblioteca servidor;
    private static int porta;
    private static HttpServer servidorMudo;

    protected Application app;

    @Before
    public void prepararServidor() throws Exception {
        app = RuntimeEnvironment.getApplication();
        if (servidor == null) {
            servidor = new ServidorBiblioteca(0);
            porta = servidor.getPorta();
            System.setProperty("com.selvimex.url_web_service", servidor.getUrl());
        } else {
            servidor.semear();
        }
    }

    @After
    public void religarServidor() throws Exception {
        if (servidorMudo != null) {
            servidorMudo.stop(0);
            servidorMudo = null;
        }
        if (servidor == null)
            servidor = new ServidorBiblioteca(porta);
    }

    /** The web service stops answering: nothing listens on its port. */
    protected void foraDoAr() {
        if (servidor != null)
            servidor.parar();
        servidor = null;
    }

    /** The web service answers every call with an empty body. */
    protected void semResposta() throws Exception {
        foraDoAr();
        servidorMudo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        servidorMudo.createContext("/", troca -> {
            troca.sendResponseHeaders(200, -1);
            troca.close();
        });
        servidorMudo.start();
    }

    protected Preferencias preferencias() {
        return new Preferencias(app);
    }

    /** Starts the activity that Android resolves for the intent, extras carried through a Parcel. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> ActivityController<T> abrir(Intent intent) throws Exception {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("nenhuma activity para " + intent, info);
        Class<T> classe = (Class<T>) Class.forName(info.activityInfo.name);
        return Robolectric.buildActivity(classe, copiar(intent)).setup();
    }

    private static Intent copiar(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copia = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        copia.setExtrasClassLoader(AppTeste.class.getClassLoader());
        return copia;
    }

    protected <T extends Activity> T abrirAtividade(String acao) throws Exception {
        return this.<T>abrir(new Intent(acao)).get();
    }

    /** The main screen of library 1, with its options menu made. */
    protected MainActivity abrirPrincipal() throws Exception {
        preferencias().setBibliotecaEscolhidaId(1);
        MainActivity main = abrirAtividade("com.selvimex.MAIN");
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The statement of library 1, once its request has an answer. */
    protected ExtratoActivity abrirExtrato() throws Exception {
        preferencias().setBibliotecaEscolhidaId(1);
        ExtratoActivity extrato = abrirAtividade("com.selvimex.EXTRATO");
        esperarExtrato(extrato);
        return extrato;
    }

    protected void esperarExtrato(ExtratoActivity extrato) {
        esperar(() -> extrato.findViewById(R.id.layout_extrato_progress).getVisibility() == View.GONE);
    }

    protected Intent proximaAtividade(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nenhuma activity aberta", intent);
        return intent;
    }

    /** Runs the main looper until the condition holds, while the tasks work on their threads. */
    protected void esperar(BooleanSupplier condicao) {
        long fim = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean())
                return;
            if (System.currentTimeMillis() > fim)
                fail("a condição não se cumpriu a tempo");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the toast, then forgets the toasts shown, so that the same text can be awaited again. */
    protected void esperarToast(String texto) {
        esperar(() -> texto.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    protected String texto(Activity activity, int id) {
        return texto(activity.getWindow().getDecorView(), id);
    }

    protected String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    /** Clicks the button that shows the text, as a patron would (its android:onClick included). */
    protected void clicar(View raiz, String texto) {
        View botao = procurar(raiz, texto);
        assertNotNull("sem botão " + texto, botao);
        botao.performClick();
    }

    private static View procurar(View v, String texto) {
        if (v instanceof TextView && texto.equals(((TextView) v).getText().toString()))
            return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View achado = procurar(((ViewGroup) v).getChildAt(i), texto);
                if (achado != null)
                    return achado;
            }
        }
        return null;
    }

    /** Logs in through the login screen, as a patron would. */
    protected void logar() throws Exception {
        logar(MATRICULA, SENHA);
    }

    protected void logar(String matricula, String senha) throws Exception {
        entrar(matricula, senha);
        assertNotNull(preferencias().getTmp());
    }

    /** Fills the login screen and taps "Entrar"; returns when the login screen has its answer. */
    protected LoginActivity entrar(String matricula, String senha) throws Exception {
        LoginActivity login = abrirAtividade("com.selvimex.LOGIN");
        ((TextView) login.findViewById(R.id.activity_extrato_campo_matricula)).setText(matricula);
        ((TextView) login.findViewById(R.id.campo_password)).setText(senha);
        clicar(login.getWindow().getDecorView(), "Entrar");
        esperar(() -> login.findViewById(R.id.layout_login_progress).getVisibility() == View.GONE);
        return login;
    }

    protected static String hojeMais(int dias) {
        return LocalDate.now().plusDays(dias).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    /** Answers "Sim" to the confirmation dialog that asks the question. */
    protected void confirmar(String pergunta) {
        AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(pergunta, shadowOf(dialogo).getMessage().toString());
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Picks the first library of the chooser's drop-down and confirms it. */
    protected void escolherPrimeira(EscolherBibliotecaActivity escolha) {
        AutoCompleteTextView campo = escolha.findViewById(R.id.activity_escolher_biblioteca_campo_matricula);
        campo.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        campo.setListSelection(0);
        campo.performCompletion();
        clicar(escolha.getWindow().getDecorView(), "Escolher");
    }

    protected List<ShadowAlarmManager.ScheduledAlarm> alarmes() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** The receivers that the alarms set call, each alarm repeating every 12 hours. */
    protected List<String> receptoresDosAlarmes() {
        List<String> nomes = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarme : alarmes()) {
            assertEquals(AlarmManager.INTERVAL_HOUR * 12, alarme.interval);
            nomes.add(shadowOf(alarme.operation).getSavedIntent().getComponent().getShortClassName());
        }
        return nomes;
    }

    /** The receiver that the alarm's PendingIntent names gets its broadcast, as Android gives it. */
    protected Intent dispararAlarme(Class<?> receptor) throws Exception {
        for (ShadowAlarmManager.ScheduledAlarm alarme : alarmes()) {
            Intent intent = shadowOf(alarme.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(receptor.getName())) {
                ((BroadcastReceiver) receptor.newInstance()).onReceive(app, intent);
                return intent;
            }
        }
        fail("nenhum alarme para " + receptor.getSimpleName());
        return null;
    }

    protected List<Notification> notificacoes() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    protected static String textoNotificacao(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    protected Notification notificacao(String trecho) {
        List<String> textos = new ArrayList<>();
        for (Notification n : notificacoes()) {
            if (textoNotificacao(n).contains(trecho))
                return n;
            textos.add(textoNotificacao(n));
        }
        fail("sem notificação com \"" + trecho + "\" em " + textos);
        return null;
    }

    /** Opens what a tap on the notification opens. */
    protected <T extends Activity> T tocar(Notification n) throws Exception {
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        return this.<T>abrir(intent).get();
    }

    protected static void assertIntent(String acao, Intent intent) {
        assertEquals(acao, intent.getAction());
    }
}
