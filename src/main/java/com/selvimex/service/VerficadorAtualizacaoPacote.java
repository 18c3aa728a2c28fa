package com.selvimex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selvimex.MainActivity;
import com.selvimex.util.Preferencias;

/**
 * Broadcast Receiver disparado quando o pacote do aplicativo
 * e atualizado; remove os dados antigos se necessario
 * e ativa ou cancela os alarmes
 *
 */
public class VerficadorAtualizacaoPacote extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Atualizacao Pacote","disparou alerta");
        Preferencias preferencias = new Preferencias(context);
        // Old data is cleared before the alarms are set or cancelled, so activeOrCancelAlarms
        // reads the cleaned preferences.
        preferencias.clearElementsIfNecessary();
        MainActivity.activeOrCancelAlarms(context);

    }
}
