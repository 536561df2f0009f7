/*
 * Tests the remote's settings screen as the settings hub opens it, against a remote profile named
 * "sala" that the setup writes to external storage. preparar builds that profile with one menu and
 * one button whose image file it also writes, and abrir reaches the screen by clicking the remote
 * row in the hub. The tests choose and change a remote, and set the box address and title size.
 * They also export, delete and re-import the profile. Each test ends by reloading the app state
 * with Arranque.iniciar, or by opening the remote itself, to check that the change was saved and
 * is used.
 */
package com.PriveTix.configuracoes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.Magickey.PriveTix.R;
import com.PriveTix.Arranque;
import com.PriveTix.ImportarComando;
import com.PriveTix.PriveTix;
import com.PriveTix.Utilizador;
import com.PriveTix.comando.Botaocom;
import com.PriveTix.comando.Comando;
import com.PriveTix.comando.FindActivity;
import com.PriveTix.comando.Menucom;
import com.PriveTix.stubs.CaixaTv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

// The remote's settings, started from the settings hub; the box finder has its own
// test (FindActivityNetnsTest).
@RunWith(RobolectricTestRunner.class)
public class ConfigComandoTest {

	Context app = RuntimeEnvironment.getApplication();
	Utilizador u;
	ActivityController<ConfigComando> controlador;

	/**
	 * Resolves a path under MagicContact on the emulated external storage; every file the tests
	 * write or check goes through here.
	 */
	static File ext(String caminho) {
		return new File(Environment.getExternalStorageDirectory(), "MagicContact/" + caminho);
	}

	/**
	 * Moves the main looper's clock forward by ms, so that tasks posted with a delay inside that
	 * window run now.
	 */
	static void esperar(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}

	// a remote "sala" with one button whose image is in Comando/imagens/sala/
	@Before
	public void preparar() throws Exception {
		// Arranque.iniciar runs first, so the user list and PriveTix.idutilizador exist before u
		// is read from them.
		Arranque.iniciar();
		u = PriveTix.utilizadores.get(PriveTix.idutilizador);
		// Setting comandoDir by reflection lets Comando.escrevermenu below write into Comando/
		// without the remote activity ever being opened.
		Field pasta = Comando.class.getDeclaredField("comandoDir"); // a static of the remote, set when it opens
		pasta.setAccessible(true);
		pasta.set(null, ext("Comando"));
		ext("Comando/imagens/sala").mkdirs();
		FileOutputStream out = new FileOutputStream(ext("Comando/imagens/sala/tv.png"));
		// A few bytes are enough, because the tests only check that this file is exported, deleted
		// and restored, never decoded.
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		out.close();
		Comando.Nomeperfil = "sala";
		Comando.comandomeo = new ArrayList<Menucom>();
		Comando.comandomeo.add(new Menucom("Menu Principal", Color.BLACK, 1));
		Comando.comandomeo.get(0).AdicionarBotao(new Botaocom("TV", "", Color.WHITE, Color.BLACK, 0, 50, "",
				Uri.parse("/sdcard/MagicContact/Comando/imagens/sala/tv.png"), false, "116", false, false, 1));
		// Writes the "sala" profile as Comando/sala.mcbin; the export test reads those bytes back
		// to compare them after the import.
		Comando.escrevermenu();
	}

	// as the settings hub (Menuinicial's settings button) starts it from its remote item
	ConfigComando abrir() {
		// Saves the users first, because the hub and ConfigComando read the settings from the
		// saved file and not from u in memory.
		PriveTix.gravar();
		Configuracoes hub = Arranque.abrir(Configuracoes.class, new Intent(app, Configuracoes.class).putExtra("menu", true));
		ListView lista = (ListView) hub.findViewById(R.id.listfunc);
		// Starts at row 1, so row 0 is never compared; the loop clicks the row whose Menu text is
		// the remote's label, and the activity it starts is taken below.
		for (int i = 1; i < lista.getCount(); i++)
			if (app.getString(R.string.comandomeo).equals(((Map<?, ?>) lista.getItemAtPosition(i)).get("Menu")))
				lista.performItemClick(null, i, lista.getItemIdAtPosition(i));
		Intent intent = shadowOf(hub).getNextStartedActivity();
		assertEquals(ConfigComando.class.getName(), intent.getComponent().getClassName());
		controlador = Robolectric.buildActivity(ConfigComando.class, intent).setup();
		// Window focus plus an idle main looper let the screen fill its lists before a test reads
		// them.
		controlador.windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		return controlador.get();
	}

	/**
	 * Collects the title of each util item in the remotes list, in list order; for example base,
	 * sala.
	 */
	static List<String> remotos(ConfigComando config) {
		ListView lista = (ListView) config.findViewById(R.id.listtabelas);
		List<String> nomes = new ArrayList<String>();
		for (int i = 0; i < lista.getCount(); i++) nomes.add(((util) lista.getItemAtPosition(i)).title);
		return nomes;
	}

	static View linha(ConfigComando config, String nome) {
		ListView lista = (ListView) config.findViewById(R.id.listtabelas);
		// Uses the name's adapter index as a child index, which holds only while every row is on
		// screen; an absent name gives index -1 and so null.
		return lista.getChildAt(remotos(config).indexOf(nome));
	}

	@Test
	public void escolheRemotoEditavelTituloEEnderecoEAAppAbreOComEles() throws Exception {
		// Title size 1 must show as the small radio button, and that value must reach the hub's
		// user list unchanged.
		u.tipotitulotabela = 0;
		u.tipotitulocomando = 1;
		u.editavelcomando = false;
		// A stray file in Comando/ that must not show up as a remote.
		ext("Comando/velho.bin").createNewFile();
		ConfigComando config = abrir();
		assertTrue(((RadioButton) config.findViewById(R.id.radiopequeno)).isChecked());
		assertEquals(1, Configuracoes.utilizadores.get(0).tipotitulocomando);
		assertEquals(Arrays.asList("base", "sala"), remotos(config)); // not the old velho.bin

		// Choosing the row's radio button makes "sala" the last remote; the 600 ms let the delayed
		// work from that click run before the next clicks.
		linha(config, "sala").findViewById(R.id.radioutil).performClick();
		esperar(600);
		config.findViewById(R.id.cbeditavel).performClick();
		// Normal size is saved as 2, as the assertion after the reload shows.
		config.findViewById(R.id.radionormal).performClick();
		((EditText) config.findViewById(R.id.etipbox)).setText("127.0.0.1");
		// Back needs both the down and the up event before the screen finishes and saves.
		config.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		config.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(config.isFinishing());

		// the app started again reads them from the users file and its remote opens "sala"
		CaixaTv caixa = new CaixaTv("127.0.0.1", Comando.SERVERPORT);
		try {
			Arranque.iniciar();
			Utilizador lido = PriveTix.utilizadores.get(PriveTix.idutilizador);
			// The reload has to give back the last remote, editable true, title size 2, the typed
			// address, and the list title size 0 left untouched.
			assertEquals(Arrays.asList("sala", true, 2, "127.0.0.1", 0),
					Arrays.<Object>asList(PriveTix.ultimocomando, lido.editavelcomando, lido.tipotitulocomando, lido.ipbox, lido.tipotitulotabela));
			Comando comando = Arranque.abrir(Comando.class, new Intent(app, Comando.class).putExtra("perfil", PriveTix.ultimocomando));
			// One message must arrive within 3000 ms when the remote opens.
			assertEquals(Arrays.asList("&key=1&quit=0"), caixa.esperar(1, 3000)); // its connection probe
			esperar(100);
			ArrayList<View> vistas = new ArrayList<View>();
			comando.getWindow().getDecorView().findViewsWithText(vistas, app.getString(R.string.ligado), View.FIND_VIEWS_WITH_TEXT);
			assertEquals(1, vistas.size());
			// The row holding the connected label is 10% of the frame's height, truncated to int;
			// a 1000 px frame gives 100.
			assertEquals((int) (comando.findViewById(R.id.frame).getHeight() * 0.1), ((View) vistas.get(0).getParent()).getLayoutParams().height);
			assertEquals("TV", Comando.comandomeo.get(0).botoes.get(0).Textovisivel);
		} finally {
			caixa.fechar();
		}
	}

	// back from the box search, the address typed and Home pressed: saved and the settings closed
	@Test
	public void depoisDaProcuraDaCaixaHomeGuardaEFecha() throws Exception {
		ConfigComando config = abrir();
		// The address button must start FindActivity; pausing and stopping for it must not finish
		// the settings.
		config.findViewById(R.id.btip).performClick();
		Intent procura = shadowOf(config).getNextStartedActivity();
		assertEquals(FindActivity.class.getName(), procura.getComponent().getClassName());
		controlador.pause().stop();
		assertFalse(config.isFinishing());
		// A cancelled search returns no address, so the address still comes from the field typed
		// after the restart.
		shadowOf(config).receiveResult(procura, Activity.RESULT_CANCELED, null);
		controlador.restart().resume();
		((EditText) config.findViewById(R.id.etipbox)).setText("10.0.0.7");
		// Pause alone, with no Back, counts as Home: the screen finishes and the address is saved,
		// as the reload shows.
		controlador.pause();
		assertTrue(config.isFinishing());
		Arranque.iniciar();
		assertEquals("10.0.0.7", PriveTix.utilizadores.get(PriveTix.idutilizador).ipbox);
	}

	@Test
	public void exportaApagaEImportaDeNovoORemoto() throws Exception {
		// Makes "sala" the last remote, so that deleting it has to move the choice back to base.
		u.ultimocomando = "sala";
		byte[] sala = Files.readAllBytes(ext("Comando/sala.mcbin").toPath());
		ConfigComando config = abrir();

		config.findViewById(R.id.btexportar).performClick();
		File exportado = ext("Export/Comando/sala.ptmcmeo");
		// The toast text is the resource with xpto replaced by the remote's name.
		assertEquals(app.getString(R.string.exportacao_concluida_comando).replace("xpto", "sala"), ShadowToast.getTextOfLatestToast());
		List<String> entradas = new ArrayList<String>();
		ZipFile zip = new ZipFile(exportado);
		for (ZipEntry e : Collections.list(zip.entries())) entradas.add(e.getName());
		zip.close();
		// The export is a zip holding the profile and then its image folder, with paths relative
		// to Comando/.
		assertEquals(Arrays.asList("sala.mcbin", "imagens/sala/tv.png"), entradas);
		Intent partilha = shadowOf(config).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, partilha.getAction());
		// The chooser wraps an ACTION_SEND whose stream is the exported file's URI.
		Intent enviar = partilha.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, enviar.getAction());
		assertEquals(Uri.fromFile(exportado), enviar.getParcelableExtra(Intent.EXTRA_STREAM));

		linha(config, "sala").findViewById(R.id.imgdelete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		esperar(600);
		// The image folder is still removed after the main looper is idle, so the test polls it
		// for up to 100 × 20 ms.
		for (int i = 0; i < 100 && ext("Comando/imagens/sala").exists(); i++) Thread.sleep(20); // rm -r
		assertFalse(ext("Comando/sala.mcbin").exists());
		assertFalse(ext("Comando/imagens/sala").exists());
		assertEquals("base", Configuracoes.utilizadores.get(0).ultimocomando);
		assertEquals(Arrays.asList("base"), remotos(config));

		// as a file manager opens the shared file
		ImportarComando importar = Arranque.abrir(ImportarComando.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(exportado)));
		String carregado = app.getString(R.string.carregado_comando).replace("xpto", "sala");
		ArrayList<View> vistas = new ArrayList<View>();
		// Each round sleeps 20 ms and moves the looper 1 s, for up to 50 rounds, until the loaded
		// message shows.
		for (int i = 0; i < 50 && vistas.isEmpty(); i++) {
			Thread.sleep(20);
			esperar(1000);
			importar.getWindow().getDecorView().findViewsWithText(vistas, carregado, View.FIND_VIEWS_WITH_TEXT);
		}
		assertEquals(carregado, ((TextView) vistas.get(0)).getText().toString());
		// The restored profile must match the bytes read before the export, and its image must be
		// back.
		assertArrayEquals(sala, Files.readAllBytes(ext("Comando/sala.mcbin").toPath()));
		assertTrue(ext("Comando/imagens/sala/tv.png").isFile());
	}
}
