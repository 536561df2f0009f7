/*
 * Checks the default data shipped in res/raw against freshly emptied external storage. Each test
 * starts the launcher through Arranque and opens the screen Menuinicial would open (the board, the
 * remote or the settings) with the same extras. It then checks the files copied out, the labels
 * shown and what a key press does. textos gathers the visible labels of a view tree, and premir
 * presses a key by its exact label, so the assertions work on what a user would see.
 */
package com.PriveTix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.Magickey.PriveTix.R;
import com.PriveTix.Final.Menuinicial;
import com.PriveTix.comando.Comando;
import com.PriveTix.configuracoes.Configuracoes;
import com.PriveTix.escritasimbolos.TabelasComu;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

// The default data in res/raw, each seen through the screen that reads it, on empty storage.
@RunWith(RobolectricTestRunner.class)
public class DadosBaseTest
{
    /**
     * Paths are relative to the external storage root that Arranque.novoArmazenamento points the
     * app's folders at, e.g. ext("MagicContact/Comando/base.mcbin").
     */
    static File ext(String caminho)
    {
        return new File(Environment.getExternalStorageDirectory(), caminho);
    }

    /**
     * Walks the tree depth first in child order; isShown is false when the view or any ancestor is
     * hidden, so labels of a hidden level of keys are left out.
     */
    static void textos(View v, List<String> lista)
    {
        if (v instanceof TextView && v.isShown()) lista.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) textos(((ViewGroup) v).getChildAt(i), lista);
    }

    static List<String> textos(View v)
    {
        List<String> lista = new ArrayList<String>();
        textos(v, lista);
        return lista;
    }

    // presses the key labelled texto, past the screen's 500 ms guard between presses (wall-clock Calendar)
    static void premir(View raiz, String texto) throws InterruptedException
    {
        Thread.sleep(600);
        ArrayList<View> vistas = new ArrayList<View>();
        // FIND_VIEWS_WITH_TEXT matches any label that contains the text, ignoring case, so the
        // equality check keeps only exact labels, and every exact match is clicked.
        raiz.findViewsWithText(vistas, texto, View.FIND_VIEWS_WITH_TEXT);
        for (View v : vistas)
            if (((TextView) v).getText().toString().equals(texto)) v.performClick();
        // Idling runs the work the click posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void boardOpensBaseFromTheRawZip() throws Exception
    {
        Intent aberto = Arranque.iniciar();
        assertEquals(Menuinicial.class.getName(), aberto.getComponent().getClassName());
        assertEquals(1, PriveTix.utilizadores.size());
        // The profile file is still absent after start-up, so it is the board itself that extracts
        // it from the raw zip.
        assertFalse(ext("MagicContact/magicperfis/base.mcbin").exists());
        Field idmenu = TabelasComu.class.getDeclaredField("idmenu"); // a static that outlives other tests' boards
        idmenu.setAccessible(true);
        idmenu.setInt(null, 0);
        // as Menuinicial's item 6 starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabelasComu.class);
        intent.putExtra("perfil", PriveTix.ultimo);
        intent.putExtra("tipo", "zonas");
        TabelasComu tabela = Arranque.abrir(TabelasComu.class, intent);
        View raiz = tabela.getWindow().getDecorView();

        assertEquals("base", PriveTix.ultimo);
        assertTrue(ext("MagicContact/magicperfis/base.mcbin").exists());
        assertTrue(ext("MagicContact/magickeyimagens/base/sair.png").exists());
        assertTrue(ext("MagicContact/magickeyimagens/base/back.png").exists());
        // The zip gives two tables, and PEDIDOS and Voltar ao menu move between them below.
        assertEquals(2, TabelasComu.menuprincipal.size());
        assertTrue(textos(raiz).containsAll(Arrays.asList("SIM", "NÃO", "OLÁ", "OBRIGADO", "PEDIDOS", "Sair")));

        premir(raiz, "SIM");
        // What is spoken is the key's text, sim, not its label SIM.
        assertEquals("sim", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        premir(raiz, "PEDIDOS");
        assertTrue(textos(raiz).containsAll(Arrays.asList("ÁGUA", "COMER", "AJUDA", "Voltar ao menu")));
        premir(raiz, "Voltar ao menu");
        assertTrue(textos(raiz).contains("OBRIGADO"));
        assertEquals(2, TabelasComu.menuprincipal.size()); // both links found their table
        premir(raiz, "Sair");
        // Sair starts Menuinicial and finishes the board, rather than only closing it.
        assertEquals(Menuinicial.class.getName(), shadowOf(tabela).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tabela.isFinishing());
    }

    @Test
    public void remoteOpensBaseFromTheRawZip() throws Exception
    {
        Arranque.iniciar();
        // idcomando is static like TabelasComu.idmenu, so it is reset to the first table before
        // the remote opens.
        Comando.idcomando = 0;
        // as Menuinicial's item 9 starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Comando.class);
        intent.putExtra("perfil", PriveTix.ultimocomando);
        Comando comando = Arranque.abrir(Comando.class, intent);
        View raiz = comando.getWindow().getDecorView();

        assertTrue(ext("MagicContact/Comando/base.mcbin").exists());
        assertTrue(ext("MagicContact/Comando/imagens/base/sair.png").exists());
        // Two tables: the first holds the channel and volume keys, and the second is reached
        // through MAIS.
        assertEquals(2, Comando.comandomeo.size());
        assertTrue(textos(raiz).containsAll(Arrays.asList("CANAL +", "CANAL -", "VOLUME +", "VOLUME -", "OK", "CANAL 1", "MAIS", "Sair")));
        assertTrue(Comando.comandomeo.get(0).botoes.get(5).canal);

        premir(raiz, "MAIS");
        assertTrue(textos(raiz).containsAll(Arrays.asList("SILÊNCIO", "CANAL 2", "VOLTAR")));
        premir(raiz, "VOLTAR");
        assertTrue(textos(raiz).contains("CANAL +"));
        // Going back loads no extra table, so the count stays at 2.
        assertEquals(2, Comando.comandomeo.size());
    }

    @Test
    public void manualItemCopiesAndOpensThePdfOffline() throws Exception
    {
        Arranque.iniciar();
        Context app = RuntimeEnvironment.getApplication();
        // With no network, the copy can only come from the raw resource, which the byte comparison
        // below checks.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        // as Menuinicial's settings button starts it
        Intent intent = new Intent(app, Configuracoes.class);
        intent.putExtra("menu", true);
        Configuracoes configuracoes = Arranque.abrir(Configuracoes.class, intent);
        ListView sobre = (ListView) configuracoes.findViewById(R.id.listSobre);
        // Item 3 of the about list is the manual; each list item is a map whose "Menu" key holds
        // the label.
        assertEquals(app.getString(R.string.manual), ((Map<?, ?>) sobre.getItemAtPosition(3)).get("Menu"));

        // The click goes through the ListView as a tap would, passing the row view, its position
        // and its id.
        sobre.performItemClick(sobre.getChildAt(3), 3, sobre.getItemIdAtPosition(3));

        File manual = ext("MagicContact/MagicContact_Manual.pdf");
        byte[] raw = IOUtils.toByteArray(app.getResources().openRawResource(R.raw.manual_magic));
        assertArrayEquals(raw, Files.readAllBytes(manual.toPath()));
        // Guards the comparison against an empty or wrong raw resource, since a PDF starts with
        // the bytes %PDF.
        assertEquals("%PDF", new String(raw, 0, 4, "US-ASCII"));
        Intent aberta = shadowOf(configuracoes).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, aberta.getAction());
        assertEquals(Uri.fromFile(manual), aberta.getData());
        assertEquals("application/pdf", aberta.getType());
    }
}
