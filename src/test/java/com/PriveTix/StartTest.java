/*
 * Tests of the app's start: each test runs a start through Arranque, mostly iniciar (carregar and
 * seguir in one), and checks which screen's Intent comes back, along with static PriveTix fields
 * such as utilizadores, gps and the contact arrays. Tests share those static fields and the files
 * under "MagicContact" in external storage, so each test sets the values it relies on before it
 * starts the app. Contactos answers the contact queries made during a start, and imprimir walks a
 * view tree to print its visible texts.
 */
package com.PriveTix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.PriveTix.Final.Chamadas;
import com.PriveTix.Final.Contactrapid;
import com.PriveTix.Final.Favoritos;
import com.PriveTix.Final.Ficheiros;
import com.PriveTix.Final.Galeria;
import com.PriveTix.Final.GaleriaVideo;
import com.PriveTix.Final.Menuinicial;
import com.PriveTix.Final.Sms;
import com.PriveTix.Final.Teclado;
import com.Magickey.PriveTix.R;
import com.PriveTix.comando.Comando;
import com.PriveTix.escritasimbolos.TabelasComu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    // The program's start: prints the screen that opens and the texts on it.
    @Test
    public void startOnEmptyStorageOpensTheMainMenu() throws Exception
    {
        Intent aberto = Arranque.iniciar();
        assertEquals(Menuinicial.class.getName(), aberto.getComponent().getClassName());
        assertEquals(1, PriveTix.utilizadores.size());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "MagicContact/utilizadores.mcbin").exists());
        // The menu is built from the same Intent the start returned, so the printed texts are
        // those of the screen the start chose.
        Menuinicial menu = Arranque.abrir(Menuinicial.class, aberto);
        System.out.println("Screen: " + aberto.getComponent().getClassName());
        imprimir(menu.getWindow().getDecorView());
    }

    // A screen that found no users records its number in destino.txt and restarts the app: that start
    // opens it, and the next start opens the menu again.
    @Test
    public void destinoOpensItsScreenOnceThenTheMenu() throws Exception
    {
        // Indexed by destino number minus one: n=1 expects TabelasComu and n=10 expects
        // GaleriaVideo, so the order must match the numbers escreverdestino takes.
        Class<?>[] ecras = {TabelasComu.class, Comando.class, Galeria.class, Chamadas.class, Contactrapid.class,
                Sms.class, Favoritos.class, Teclado.class, Ficheiros.class, GaleriaVideo.class};
        for (int n = 1; n <= 10; n++)
        {
            // The number is written before every start; the start after the loop, with nothing
            // written, shows that a recorded destination is used by one start only.
            PriveTix.escreverdestino(n);
            Intent aberto = Arranque.iniciar();
            assertEquals(ecras[n - 1].getName(), aberto.getComponent().getClassName());
            // Only some destinations carry extras: the board (n=1) gets tipo "zonas", the board
            // and the remote (n=1, 2) get perfil "base", and Teclado (n=8) gets opcao "Falar".
            if (n == 1) assertEquals("zonas", aberto.getStringExtra("tipo"));
            if (n <= 2) assertEquals("base", aberto.getStringExtra("perfil"));
            if (n == 8) assertEquals("Falar", aberto.getStringExtra("opcao"));
        }
        assertEquals(Menuinicial.class.getName(), Arranque.iniciar().getComponent().getClassName());
    }

    // Galeria, GaleriaVideo, the board (its profile deleted) and the remote restored with no users loaded record
    // their destination, and the next start opens them.
    @Test
    public void screensWithNoUsersRecordTheirDestino() throws Exception
    {
        // The first start creates the user files that each iniciar inside the loop loads again.
        Arranque.iniciar();
        for (Class<? extends Activity> ecra : Arrays.asList(Galeria.class, GaleriaVideo.class, TabelasComu.class, Comando.class))
        {
            // Emptying the static list is what makes the screen find no users; iniciar below
            // refills it, so the clear has to happen on every pass.
            PriveTix.utilizadores.clear();
            // Only create runs, so the screen must decide during onCreate; "apagado" names a board
            // profile that is not on storage.
            Activity a = Robolectric.buildActivity(ecra, new Intent().putExtra("perfil", "apagado")).create().get();
            assertEquals(PriveTix.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertEquals(ecra.getName(), Arranque.iniciar().getComponent().getClassName());
        }
    }

    // The focus goes (the notification shade) and comes back while loading: the loading view is shown
    // once more, not twice, and the loading goes on to the menu.
    @Test
    public void focusLostAndRegainedWhileLoadingKeepsLoading() throws Exception
    {
        // carregar returns the PriveTix controller while loading is still under way; visible
        // attaches its window so the focus changes below reach it.
        ActivityController<PriveTix> k = Arranque.carregar().visible();
        k.windowFocusChanged(true);
        k.windowFocusChanged(false);
        k.windowFocusChanged(true);
        ViewGroup ll = (ViewGroup) k.get().findViewById(R.id.LL);
        // After true, false, true, LL holds one child that has two children: the second focus gain
        // did not add a second loading view.
        assertEquals(1, ll.getChildCount());
        assertEquals(2, ((ViewGroup) ll.getChildAt(0)).getChildCount());
        assertEquals(Menuinicial.class.getName(), Arranque.seguir().getComponent().getClassName());
    }

    // With the GPS on, the periodic update starts a search; with no fix in tempopesq seconds the search
    // is stopped, and the next update starts a new one.
    @Test
    public void gpsSearchWithoutAFixStopsAfterItsTime() throws Exception
    {
        // Location and the GPS provider are both enabled on the shadow manager so that the start
        // finds the GPS on.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Both are static and outlive a test, so they are reset before the start.
        PriveTix.gps = false;
        PriveTix.tempopesq = 20;
        Arranque.iniciar();
        assertTrue(PriveTix.gps);
        assertEquals(1, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        // 21 seconds of main looper time is one second past tempopesq=20 with no location
        // delivered, so the search times out and its GPS request is removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        // With a 120-second limit, a search begun during the next 40 seconds cannot time out
        // before gps is read.
        PriveTix.tempopesq = 120;
        assertFalse(PriveTix.gps);
        assertEquals(0, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertTrue(PriveTix.gps);
    }

    // Board and remote profile names longer than their 50-character fields are cut when the users are
    // saved; the settings next to them stay.
    @Test
    public void longProfileNamesAreCutAndTheSettingsBesideThemStay() throws Exception
    {
        Arranque.iniciar();
        Utilizador u = PriveTix.utilizadores.get(0);
        // 60 characters; after saving and loading, each name should come back as its first 50.
        // linhas and tipotitulocomando check that the cut does not shift the fields saved next to
        // the names.
        String nome = "abcdefghij".repeat(6);
        u.ultimo = nome;
        u.ultimocomando = nome;
        u.linhas = 3;
        u.tipotitulocomando = 1;
        PriveTix.gravar();
        Arranque.iniciar();
        // u is fetched again after the restart, so the checks are on the users loaded from the
        // saved file.
        u = PriveTix.utilizadores.get(0);
        assertEquals(nome.substring(0, 50), u.ultimo);
        assertEquals(nome.substring(0, 50), u.ultimocomando);
        assertEquals(3, u.linhas);
        assertEquals(1, u.tipotitulocomando);
    }

    // The saved contacts (cont.txt names, cont.bin weights) reload, and the phone's contacts merge in.
    @Test
    public void startLoadsTheSavedContactsAndMergesThePhones() throws Exception
    {
        File pasta = new File(Environment.getExternalStorageDirectory(), "MagicContact");
        pasta.mkdirs();
        // cont.txt holds name;number lines and cont.bin one int weight per line, in the same
        // order: ana weighs 5 and rui 7.
        FileWriter txt = new FileWriter(new File(pasta, "cont.txt"));
        txt.write("ana;911\nrui;922\n");
        txt.close();
        DataOutputStream bin = new DataOutputStream(new FileOutputStream(new File(pasta, "cont.bin")));
        bin.writeInt(5);
        bin.writeInt(7);
        bin.close();
        // Registers Contactos under the contacts authority so the contact queries made during the
        // start reach it.
        Robolectric.setupContentProvider(Contactos.class, ContactsContract.AUTHORITY);
        Arranque.iniciar();
        // Polls up to 100 times with 20 ms sleeps, about 2 seconds, until the count reaches 3.
        for (int i = 0; i < 100 && PriveTix.numerodecont < 3; i++) Thread.sleep(20); // merged after the screen opens
        assertEquals(3, PriveTix.numerodecont);
        // The arrays are parallel: index 1 is the merged contact, maria, 933, weight 10, placed
        // between ana and rui. Only the first three entries are compared.
        assertArrayEquals(new String[]{"ana", "maria", "rui"}, Arrays.copyOf(PriveTix.nome, 3));
        assertArrayEquals(new String[]{"911", "933", "922"}, Arrays.copyOf(PriveTix.numerocont, 3));
        assertArrayEquals(new int[]{5, 10, 7}, Arrays.copyOf(PriveTix.nomepeso, 3));
    }

    // The phone's contacts: one, "Maria", 933.
    public static class Contactos extends ContentProvider
    {
        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o)
        {
            // Answers by URI only: the contacts list gets one row (name, has-phone flag "1", id
            // "1"); any other URI, such as the phone lookup, gets the single number 933 whatever
            // the selection.
            MatrixCursor c;
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI))
            {
                c = new MatrixCursor(new String[]{ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts._ID});
                c.addRow(new Object[]{"Maria", "1", "1"});
            } else
            {
                c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                c.addRow(new Object[]{"933"});
            }
            return c;
        }

        /**
         * onCreate returning true lets the provider be set up; the other methods store nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Depth first, in child order: prints each visible TextView with text, indented two spaces,
     * then descends into groups; Buttons are TextViews, so their labels print too.
     */
    static void imprimir(View v)
    {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.isShown())
            System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) imprimir(((ViewGroup) v).getChildAt(i));
    }
}
