package com.PriveTix.comando;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Magickey.PriveTix.R;
import com.PriveTix.Arranque;
import com.PriveTix.Final.Menuinicial;
import com.PriveTix.PriveTix;
import com.PriveTix.Utilizador;
import com.PriveTix.areaclik;
import com.PriveTix.stubs.CaixaTv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

// The remote's jobs 1-3 on a fresh install (the base remote from res/raw), the stand-in box on 127.0.0.1.
@RunWith(RobolectricTestRunner.class)
public class ComandoTest {

	CaixaTv caixa;
	Utilizador u;

	@Before
	public void preparar() throws Exception {
		// The Utilizador comes from the install that Arranque.iniciar sets up, and the fields
		// below are changed on that same object, so Comando sees them when it is built.
		Arranque.iniciar();
		u = PriveTix.utilizadores.get(PriveTix.idutilizador);
		u.ipbox = "127.0.0.1";
		// Title type 0 hides the title row here; the first test sets 1 and then expects the title
		// and box state above the buttons.
		u.tipotitulocomando = 0;
		u.tempodesliga = 600000;
		u.editavelcomando = true;
		u.feedbackvar = false;
		u.cliqueParaComecarVar = false;
		u.numarea = 0;
		// These are statics, so a value left by an earlier test would carry over; the scanning
		// tests set varrimento back to true themselves.
		PriveTix.varrimento = false;
		Comando.down = false;
		caixa = new CaixaTv("127.0.0.1", Comando.SERVERPORT);
	}

	@After
	public void fechar() throws Exception {
		caixa.fechar();
		PriveTix.fechar = false;
	}

	static void idle() {
		// Runs the tasks queued on the main looper, so clicks, dialogs and posted work have
		// finished before the asserts read the views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static File comandos(String nome) {
		// Profiles are files under MagicContact/Comando on external storage; the tests assert on
		// their length and whether they exist.
		return new File(Environment.getExternalStorageDirectory(), "MagicContact/Comando/" + nome);
	}

	// as Menuinicial's item 9 starts it; then past its 500 ms guard against presses
	ActivityController<Comando> abrir(String perfil) throws InterruptedException {
		ActivityController<Comando> c = Robolectric.buildActivity(Comando.class,
				new Intent(RuntimeEnvironment.getApplication(), Comando.class).putExtra("perfil", perfil)).setup();
		c.windowFocusChanged(true);
		idle();
		Thread.sleep(600);
		return c;
	}

	static List<String> textos(View v, List<String> lista) {
		// Depth first, in child order, collects the text of each shown, non-empty TextView, so the
		// list order asserted in the tests is the order of the children in the frame.
		if (v instanceof TextView && v.isShown() && ((TextView) v).length() > 0) lista.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) textos(((ViewGroup) v).getChildAt(i), lista);
		return lista;
	}

	static List<String> textos(Comando comando) {
		return textos(comando.findViewById(R.id.frame), new ArrayList<String>());
	}

	static View vista(Comando comando, String texto) {
		ArrayList<View> vistas = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches views whose text contains texto, ignoring case, so the loop
		// keeps only an exact match and fails with an AssertionError when there is none.
		comando.findViewById(R.id.frame).findViewsWithText(vistas, texto, View.FIND_VIEWS_WITH_TEXT);
		for (View v : vistas)
			if (((TextView) v).getText().toString().equals(texto)) return v;
		throw new AssertionError("sem " + texto);
	}

	static void premir(Comando comando, String texto) {
		vista(comando, texto).performClick();
		idle();
	}

	static <T extends View> T procurar(View v, Class<T> classe) {
		// Returns the first view of the class in depth-first order, the start view included, or
		// null; the tests use it to reach a SeekBar, EditText or areaclik inside a dialog or the
		// frame.
		if (classe.isInstance(v)) return classe.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = procurar(((ViewGroup) v).getChildAt(i), classe);
				if (t != null) return t;
			}
		return null;
	}

	static AlertDialog dialogo() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void sim() {
		// The positive button of the latest dialog confirms what was chosen; idle then lets the
		// change reach the views.
		dialogo().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	// long-press a button, then the option of the editing dialog
	static void opcao(Comando comando, String texto, int item) {
		// The item indexes the tests use are: 2 deletes the button, 3 opens the menu settings, 4
		// deletes the menu, 5 creates a profile and 6 deletes the profile, as the asserts after
		// each call show.
		vista(comando, texto).performLongClick();
		shadowOf(dialogo()).clickOnItem(item);
		idle();
	}

	static ConfigMenuCom configmenu(Comando comando, String texto) {
		opcao(comando, texto, 3);
		// Robolectric only records the start, so the test builds the ConfigMenuCom activity itself
		// from the intent that Comando started.
		Intent intent = shadowOf(comando).getNextStartedActivity();
		assertEquals(ConfigMenuCom.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ConfigMenuCom.class, intent).setup().get();
	}

	@Test
	public void abreOComandoAtualComTituloEEstadoDaCaixa() throws Exception {
		u.tipotitulocomando = 1;
		Comando.idcomando = 2; // left by a larger remote seen before, on its third menu
		// ultimocomando names the base profile, which has two menus, so an idcomando of 2 points
		// past its last menu.
		ActivityController<Comando> c = abrir(PriveTix.ultimocomando);
		Comando comando = c.get();
		String ligado = comando.getString(R.string.ligado), desligado = comando.getString(R.string.desligado);
		// Polls up to 100 times with 20 ms sleeps, about two seconds, for the box state, which
		// appears only after the listener answers.
		for (int i = 0; i < 100 && !textos(comando).contains(ligado); i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals("base", Comando.Nomeperfil);
		// The title, the state and the first two buttons of menu 0 come first, which shows that
		// the leftover idcomando was reset to the first menu.
		assertEquals(Arrays.asList(comando.getString(R.string.comandomeo), ligado, "CANAL +", "CANAL -"), textos(comando).subList(0, 4));
		// The state row's container is 5% of the frame height, truncated to int; for example, an
		// 810 px frame gives 40.
		assertEquals((int) (comando.findViewById(R.id.frame).getHeight() * 0.05), ((View) vista(comando, ligado).getParent()).getLayoutParams().height);

		// With the listener closed, a new window focus makes the remote check the box again, and
		// after 500 ms the state reads desligado.
		caixa.fechar();
		c.windowFocusChanged(true);
		Thread.sleep(500);
		idle();
		assertTrue(textos(comando).contains(desligado));
		assertFalse(textos(comando).contains(ligado));

		c.destroy();
		// Destroying the activity saves the profile. Base has 2 menus and 11 buttons (8 in menu 0,
		// 3 in menu 1), and the expected length adds 112 per menu and 943 per button to 12. The
		// later tests check the same sum after a button or a menu goes.
		assertEquals(12 + 2 * 112 + 11 * 943, comandos("base.mcbin").length());
		assertEquals("Menu Principal", Comando.comandomeo.get(0).Nome);
	}

	// Texts longer than their fields are cut to them when the remote is saved; the fields around stay.
	@Test
	public void textosMaioresQueOCampoFicamCortados() throws Exception {
		abrir("base");
		String longo = "abcdefghij".repeat(20);
		Menucom menu = Comando.comandomeo.get(0);
		int botoes = menu.botoes.size();
		String codigo = menu.botoes.get(0).codigo;
		menu.Nome = longo.substring(0, 60);
		menu.botoes.get(1).Textovisivel = longo;
		// escrevermenu and lermenu work on the static comandomeo, so menu is fetched again after
		// the read to see what was stored. A 60-character name comes back as 50 characters and a
		// 200-character text as 150.
		Comando.escrevermenu();
		Comando.lermenu();
		menu = Comando.comandomeo.get(0);
		assertEquals(longo.substring(0, 50), menu.Nome);
		assertEquals(longo.substring(0, 150), menu.botoes.get(1).Textovisivel);
		assertEquals(codigo, menu.botoes.get(0).codigo);
		assertEquals(botoes, menu.botoes.size());
	}

	@Test
	public void botoesPorToqueEnviamTeclasAbremMenuFalamESaem() throws Exception {
		Comando comando = abrir("base").get();
		// Index 2 of menu 0 is VOLUME +; repetir 3 makes one press send its key three times.
		Comando.comandomeo.get(0).botoes.get(2).repetir = 3;
		premir(comando, "VOLUME +");
		premir(comando, "CANAL 1"); // while VOLUME +'s keys are still going out
		// Five lines are expected: three 175 from VOLUME + and 49 then 13 from CANAL 1. The two
		// presses overlap, so arrival order is not fixed and the list is sorted. The 300 ms sleep
		// lets any sixth line arrive before the size check.
		List<String> recebidas = caixa.esperar(5, 5000);
		Thread.sleep(300);
		assertEquals(5, caixa.linhas.size());
		Collections.sort(recebidas);
		assertEquals(Arrays.asList("&key=13&quit=0", "&key=175&quit=0", "&key=175&quit=0", "&key=175&quit=0", "&key=49&quit=0"), recebidas);
		assertEquals("canal 1", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

		// twenty quick presses, each key on its own connection: all twenty get through, three times over
		Comando.comandomeo.get(0).botoes.get(2).repetir = 1;
		View volume = vista(comando, "VOLUME +");
		for (int vez = 0; vez < 3; vez++) {
			// Cleared each round, so each check counts only that round's twenty presses.
			caixa.linhas.clear();
			for (int i = 0; i < 20; i++) volume.performClick();
			caixa.esperar(20, 5000);
			Thread.sleep(300);
			assertEquals(Collections.nCopies(20, "&key=175&quit=0"), caixa.linhas);
		}

		premir(comando, "MAIS");
		// MAIS switches to menu 1, which holds three buttons.
		assertEquals(Arrays.asList("SILÊNCIO", "CANAL 2", "VOLTAR"), textos(comando));
		premir(comando, "VOLTAR");
		// Sair starts Menuinicial and finishes the remote.
		premir(comando, "Sair");
		assertEquals(Menuinicial.class.getName(), shadowOf(comando).getNextStartedActivity().getComponent().getClassName());
		assertTrue(comando.isFinishing());
	}

	static void interruptor(Comando comando) {
		// A down and an up of KEYCODE_HEADSETHOOK act as one press of the switch in scanning mode.
		comando.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
		comando.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
	}

	@Test
	public void varrimentoEscolheLinhaEBotaoComOInterruptor() throws Exception {
		PriveTix.varrimento = true;
		Comando comando = abrir("base").get();
		// Advances the clock one scan step (PriveTix.tempo) at a time, at most 20 steps, until row
		// index 2 is highlighted.
		for (int i = 0; i < 20 && Comando.numlinha != 2; i++)
			shadowOf(Looper.getMainLooper()).idleFor(PriveTix.tempo, TimeUnit.MILLISECONDS);
		interruptor(comando); // the third row: OK, CANAL 1
		// Within that row the highlight moves to button index 5, CANAL 1 in the two-column menu 0
		// (row 2 holds indexes 4 and 5), so the second press sends 49 then 13.
		for (int i = 0; i < 20 && Comando.var != 5; i++)
			shadowOf(Looper.getMainLooper()).idleFor(PriveTix.tempo, TimeUnit.MILLISECONDS);
		interruptor(comando);
		assertEquals(Arrays.asList("&key=49&quit=0", "&key=13&quit=0"), caixa.esperar(2, 5000));
	}

	static void toque(View v, float x, float y) {
		// Down and up share one time and point, so the frame sees a tap, not a drag.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	// the sweep timer moves the line every tempolinhascolunas (50 ms)
	static void varrer(boolean horizontal, float ate) {
		// Steps the clock 50 ms at a time, at most 400 steps (20 s), until the moving line passes
		// ate: arrayx for the vertical line, arrayy for the horizontal one.
		for (int i = 0; i < 400 && (horizontal ? areaclik.arrayy : areaclik.arrayx) < ate; i++)
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
	}

	@Test
	public void varrimentoPorAreaCarregaNoBotaoNoCruzamentoDasLinhas() throws Exception {
		// Area mode 2 with a 50 ms line step; the areaclik statics are reset because an earlier
		// test may have left them set.
		u.numarea = 2;
		u.tempolinhascolunas = 50;
		areaclik.fazerx = areaclik.fazery = areaclik.espera = false;
		Comando comando = abrir("base").get();
		FrameLayout frame = (FrameLayout) comando.findViewById(R.id.frame);
		int w = frame.getWidth(), h = frame.getHeight(); // 2 columns, 4 rows; VOLUME - is row 1, column 1

		toque(frame, w * 3 / 4f, h / 4f); // a rectangle of half the screen, from x = w/2, y = 0
		varrer(false, w / 4f);
		toque(frame, 0, 0); // the vertical line stops over column 1
		Thread.sleep(1100); // the wait shown before the horizontal line starts
		// The areaclik view is drawn once on an offscreen bitmap of the frame's size before the
		// horizontal sweep is awaited.
		procurar(frame, areaclik.class).draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
		varrer(true, h * 3 / 8f);
		toque(frame, 0, 0);
		// Row 1, column 1 is VOLUME -, which sends 174.
		assertEquals(Arrays.asList("&key=174&quit=0"), caixa.esperar(1, 5000));
	}

	@Test
	public void configuraMenuNomeColunasECorDaPaletaEDeMaisCores() throws Exception {
		ActivityController<Comando> c = abrir("base");
		ConfigMenuCom config = configmenu(c.get(), "CANAL +");
		// CANAL + is on menu 0, so the settings open with menu "0".
		assertEquals("0", config.getIntent().getStringExtra("menu"));
		((EditText) config.findViewById(R.id.etnome)).setText("Inicio");

		config.findViewById(R.id.llcolunas).performClick();
		// Progress 2 gives 3 columns, as the later assert on Colunas shows.
		procurar(dialogo().getWindow().getDecorView(), SeekBar.class).setProgress(2);
		sim();

		config.findViewById(R.id.btcorfundoutil).performClick();
		GridView grid = (GridView) dialogo().findViewById(1000);
		// Picking yellow in the palette shows it at once on the preview.
		grid.performItemClick(null, ColorPickerAdapterCom.colorList.indexOf(Color.YELLOW), 0);
		assertEquals(Color.YELLOW, ((ColorDrawable) config.findViewById(R.id.tvexemplo).getBackground()).getColor());
		config.findViewById(R.id.btcorfundoutil).performClick();
		// The neutral button opens the wider colour picker; touching the saturation/value square
		// at (0, 0) chooses white, which replaces the yellow in the saved menu.
		dialogo().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		View satval = dialogo().findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
		long t = SystemClock.uptimeMillis();
		satval.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0)); // no saturation, full value
		sim();
		config.findViewById(R.id.btok).performClick();
		assertTrue(config.isFinishing());

		c.windowFocusChanged(true);
		// With 3 columns each button is a third of the frame width less 20; for example, a 480 px
		// frame gives 140.
		assertEquals(c.get().findViewById(R.id.frame).getWidth() / 3 - 20, Comando.buttons.get(0).getLayoutParams().width);
		abrir("base");
		assertEquals("Inicio", Comando.comandomeo.get(0).Nome);
		assertEquals(3, Comando.comandomeo.get(0).Colunas);
		assertEquals(Color.WHITE, Comando.comandomeo.get(0).Corfundo);
		// VOLTAR in menu 1 links to menu 0 by name, and the rename updates that link too.
		assertEquals("Inicio", Comando.comandomeo.get(1).botoes.get(2).Link); // VOLTAR follows the rename
	}

	@Test
	public void apagaBotaoCriaPerfilMudaDePerfilApagaMenuEPerfil() throws Exception {
		Comando comando = abrir("base").get();
		// Option 2 deletes OK once it is confirmed.
		opcao(comando, "OK", 2);
		sim();
		assertFalse(textos(comando).contains("OK"));

		premir(comando, "MAIS");
		// The new profile starts with one menu holding only Sair.
		opcao(comando, "SILÊNCIO", 5); // a new profile, from the second menu
		procurar(dialogo().getWindow().getDecorView(), EditText.class).setText("sala");
		sim();
		assertEquals(Arrays.asList("Sair"), textos(comando));
		// Base lost OK, so it now has 10 buttons; sala has 1 menu and 1 button.
		assertEquals(12 + 2 * 112 + 10 * 943, comandos("base.mcbin").length());
		assertEquals(12 + 112 + 943, comandos("sala.mcbin").length());
		assertEquals("sala", PriveTix.ultimocomando);

		// the profile field of the menu settings loads the profile typed there
		ConfigMenuCom config = configmenu(comando, "Sair");
		AutoCompleteTextView perfil = (AutoCompleteTextView) config.findViewById(R.id.actexto);
		assertEquals("sala", perfil.getText().toString());
		perfil.setText("ba"); // the suggestions come from Comando/*.mcbin
		// Polls up to 50 times with 20 ms sleeps until the filtered suggestions reduce to a single
		// entry.
		for (int i = 0; i < 50 && perfil.getAdapter().getCount() != 1; i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals("base", perfil.getAdapter().getItem(0));
		perfil.setText("base");
		config.findViewById(R.id.btok).performClick();
		// The new focus reloads the profile named in the settings.
		comando.onWindowFocusChanged(true);
		assertEquals("base", Comando.Nomeperfil);
		assertEquals(Arrays.asList("CANAL +", "CANAL -", "VOLUME +", "VOLUME -", "CANAL 1", "MAIS", "Sair"), textos(comando));
		// Switching profiles left sala unchanged.
		assertEquals(12 + 112 + 943, comandos("sala.mcbin").length());

		// Option 4 deletes menu 0, so menu 1 is shown and becomes the only menu.
		opcao(comando, "CANAL +", 4);
		sim();
		assertEquals(1, Comando.comandomeo.size());
		assertEquals(Arrays.asList("SILÊNCIO", "CANAL 2", "VOLTAR"), textos(comando));
		opcao(comando, "SILÊNCIO", 4); // the only menu is kept
		sim();
		assertEquals(1, Comando.comandomeo.size());
		assertEquals(Arrays.asList("SILÊNCIO", "CANAL 2", "VOLTAR"), textos(comando));

		// Option 6 deletes the current profile file, leaves the others and returns to Menuinicial.
		opcao(comando, "CANAL 2", 6);
		sim();
		assertFalse(comandos("base.mcbin").exists());
		assertTrue(comandos("sala.mcbin").exists());
		assertEquals(Menuinicial.class.getName(), shadowOf(comando).getNextStartedActivity().getComponent().getClassName());
		assertTrue(comando.isFinishing());
	}
}
