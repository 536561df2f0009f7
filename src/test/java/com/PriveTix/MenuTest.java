package com.PriveTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import com.PriveTix.Final.Menuinicial;
import com.PriveTix.Final.Teclado;
import com.PriveTix.comando.Comando;
import com.PriveTix.configuracoes.ConfigModo;
import com.PriveTix.configuracoes.Configfunc;
import com.PriveTix.configuracoes.Configuracoes;
import com.Magickey.PriveTix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MenuTest
{
    // The user turns every feature on in Configfunc, leaves the settings with Back (PriveTix reloads the
    // user and opens the menu) and touches each item: it opens its screen.
    @Test
    public void featuresTurnedOnShowInTheMenuAndEachItemOpensItsScreen() throws Exception
    {
        Configuracoes hub = hub();
        Configfunc func = Arranque.abrir(Configfunc.class, new Intent(hub, Configfunc.class));
        int[] caixas = {R.id.cbFala, R.id.cbAjuda, R.id.cbQuadros, R.id.cbconfig, R.id.cbgaleria, R.id.cbcomando,
                R.id.cblerdoc, R.id.cbvideos};
        for (int id : caixas) if (!((CheckBox) func.findViewById(id)).isChecked()) func.findViewById(id).performClick();
        Intent aberto = sairDasConfiguracoes();
        String[] esperados = {"escritasimbolos.TabelasComu", "Final.Teclado", "Final.Favoritos", "Final.Galeria",
                "comando.Comando", "Final.Ficheiros", "Final.GaleriaVideo", null};
        for (int i = 0; i < esperados.length; i++)
        {
            Menuinicial menu = Arranque.abrir(Menuinicial.class, aberto);
            ArrayList<View> botoes = botoes(menu);
            assertEquals(8, botoes.size());
            botoes.get(i).performClick();
            Intent ecra = shadowOf(menu).getNextStartedActivity();
            if (esperados[i] == null)
            {
                assertNull(ecra);
                assertTrue(PriveTix.saiu);
            } else assertEquals("com.PriveTix." + esperados[i], ecra.getComponent().getClassName());
            if (i == 1) assertEquals("Falar", ecra.getStringExtra("opcao"));
            assertTrue(menu.isFinishing());
        }
    }

    // Scanning chosen in ConfigModo, at 0.3 s a step: the menu scans its rows, then the cells of the
    // chosen row, and the headset key selects (second row, second cell: the remote).
    @Test
    public void scanningChosenInConfigModoScansRowsThenCellsAndTheHeadsetKeySelects() throws Exception
    {
        Menuinicial menu = modo(R.id.radio1, 10);
        assertTrue(PriveTix.varrimento);
        assertEquals(300, PriveTix.tempo);
        avancar(300);
        avancar(300);
        tecla(menu);
        avancar(300);
        avancar(300);
        tecla(menu);
        assertEquals(Comando.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    // Area sweep chosen in ConfigModo: the key starts the line across, stops it, and a press while the
    // sweep waits selects the cell under the line (first row, second cell: text to speech).
    @Test
    public void areaSweepChosenInConfigModoSelectsWhenTheKeyIsPressedDuringTheWait() throws Exception
    {
        Menuinicial menu = modo(R.id.radio2, -1);
        assertEquals(1, PriveTix.utilizadores.get(PriveTix.idutilizador).numarea);
        tecla(menu);
        avancar(2500);
        tecla(menu);
        assertTrue(areaclik.espera);
        tecla(menu);
        Intent ecra = shadowOf(menu).getNextStartedActivity();
        assertEquals(Teclado.class.getName(), ecra.getComponent().getClassName());
        assertEquals("Falar", ecra.getStringExtra("opcao"));
    }

    // First run (no ini.bin): the welcome dialog's settings button opens the settings, which create
    // ini.bin; after that no dialog, and a long press on the menu opens the settings.
    @Test
    public void welcomeDialogAndLongPressOpenTheSettings() throws Exception
    {
        Menuinicial menu = Arranque.abrir(Menuinicial.class, Arranque.iniciar());
        Dialog boasVindas = ShadowDialog.getLatestDialog();
        boasVindas.findViewById(R.id.ibconf).performClick();
        Intent conf = shadowOf(menu).getNextStartedActivity();
        assertEquals(Configuracoes.class.getName(), conf.getComponent().getClassName());
        assertTrue(conf.getBooleanExtra("menu", false));
        Arranque.abrir(Configuracoes.class, conf);
        menu = Arranque.abrir(Menuinicial.class, Arranque.iniciar());
        assertSame(boasVindas, ShadowDialog.getLatestDialog());
        botoes(menu).get(0).performLongClick();
        conf = shadowOf(menu).getNextStartedActivity();
        assertEquals(Configuracoes.class.getName(), conf.getComponent().getClassName());
        assertTrue(conf.getBooleanExtra("menu", false));
    }

    // the mode chosen in the settings (hub item, ConfigModo radio and scan speed), then the menu
    static Menuinicial modo(int radio, int velocidade) throws Exception
    {
        item((ListView) hub().findViewById(R.id.listconf), RuntimeEnvironment.getApplication().getString(R.string.modo_int));
        ConfigModo modo = Arranque.abrir(ConfigModo.class, shadowOf(hub).getNextStartedActivity());
        modo.findViewById(radio).performClick();
        if (velocidade >= 0)
        {
            ((ListView) modo.findViewById(R.id.listvar)).performItemClick(null, 0, 0);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            ((SeekBar) ((ViewGroup) shadowOf(d).getView()).getChildAt(0)).setProgress(velocidade);
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        modo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return Arranque.abrir(Menuinicial.class, sairDasConfiguracoes());
    }

    static void tecla(Activity a)
    {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
    }

    public static void avancar(long ms)
    {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    // a tap on a settings list row, found by its title
    public static void item(ListView lista, String titulo)
    {
        for (int p = 0; p < lista.getAdapter().getCount(); p++)
            if (lista.getAdapter().getItem(p) instanceof Map && titulo.equals(((Map) lista.getAdapter().getItem(p)).get("Menu")))
            {
                lista.performItemClick(null, p, lista.getAdapter().getItemId(p));
                return;
            }
        fail(titulo);
    }

    public static Configuracoes hub;
    static ActivityController<Configuracoes> hubControlador;

    // the settings as the menu's long press opens them
    public static Configuracoes hub() throws Exception
    {
        Arranque.iniciar();
        hubControlador = Robolectric.buildActivity(Configuracoes.class,
                new Intent(RuntimeEnvironment.getApplication(), Configuracoes.class).putExtra("menu", true)).setup();
        hubControlador.windowFocusChanged(true);
        return hub = hubControlador.get();
    }

    // Back on the settings: they close and PriveTix, under them, reloads the users and opens the menu
    public static Intent sairDasConfiguracoes()
    {
        hub.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        hub.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(hub.isFinishing());
        hubControlador.pause();
        Arranque.priveTix.onWindowFocusChanged(true);
        hubControlador.stop().destroy();
        return shadowOf(Arranque.priveTix).getNextStartedActivity();
    }

    // the menu's touch buttons, in grid order
    public static ArrayList<View> botoes(Activity menu)
    {
        FrameLayout frame = (FrameLayout) menu.findViewById(R.id.frame);
        ArrayList<View> botoes = new ArrayList<View>();
        for (int i = 0; i < frame.getChildCount(); i++)
            if (frame.getChildAt(i) instanceof Button && frame.getChildAt(i).hasOnClickListeners()
                    && frame.getChildAt(i).getId() >= 0) botoes.add(frame.getChildAt(i));
        return botoes;
    }
}
