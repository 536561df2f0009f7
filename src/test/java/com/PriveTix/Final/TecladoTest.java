/*
 * Exercises the Teclado keyboard activity under Robolectric, using the app's real QWERTY layout
 * and dictionary, read from res/raw in setUp, and three contacts. setUp first resets the PriveTix
 * statics the keyboard reads (users, scanning flag, phrases, contacts), so each test starts from
 * the same values. Keys are pressed by finding a key in the parsed layout and clicking the view at
 * the same index in Teclado.teclasvar. Each test then checks the text, suggestions, spoken text,
 * activity result or started intent. The opcao extra selects what OK and voltar do, and origem
 * selects the screen voltar returns to.
 */
package com.PriveTix.Final;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.Magickey.PriveTix.R;
import com.android.internal.telephony.ISms;
import com.PriveTix.PriveTix;
import com.PriveTix.Tecla;
import com.PriveTix.Utilizador;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TecladoTest {

	/**
	 * The only user, at index 0; tests change its settings (zonas, aprendepalavras) to steer the
	 * keyboard.
	 */
	Utilizador util;

	@Before
	public void setUp() throws Exception {
		util = new Utilizador();
		PriveTix.utilizadores = new ArrayList<Utilizador>();
		PriveTix.utilizadores.add(util);
		PriveTix.idutilizador = 0;
		PriveTix.varrimento = false;
		PriveTix.sugest = 3;
		// The scanning interval comes from the user, and it is the same step the scanning test
		// advances the looper by.
		PriveTix.tempo = util.tempvarr;
		PriveTix.chamada = false;
		PriveTix.esperachamada = false;
		// Cleared so the escrever test sees only its own text.
		Web.textoescrever = "";
		// There are no phrases unless a test installs them.
		PriveTix.numerodefrases = 0;
		// the keyboard and the dictionary, read from res/raw by PriveTix's own readers
		PriveTix priveTix = Robolectric.buildActivity(PriveTix.class).get();
		// leitura is private, so the raw keyboard bytes are placed there by reflection for
		// lerbyteteclados to parse.
		Field leitura = PriveTix.class.getDeclaredField("leitura");
		leitura.setAccessible(true);
		leitura.set(null, IOUtils.toByteArray(priveTix.getResources()
				.openRawResource(R.raw.tecladoqwerty)));
		priveTix.lerbyteteclados();
		priveTix.lerpalavras();
		// Room for ten contacts; the adicionarcontacto test expects its new contact at index 3,
		// after these three.
		PriveTix.nome = new String[10];
		PriveTix.numerocont = new String[10];
		PriveTix.nomepeso = new int[10];
		PriveTix.numerodecont = 0;
		PriveTix.inserecont("bruno".toCharArray(), "933333333");
		PriveTix.inserecont("ana silva".toCharArray(), "911111111");
		PriveTix.inserecont("antónio".toCharArray(), "922222222");
		PriveTix.nomepeso[1] = 20; // antónio before ana silva
	}

	/**
	 * extras are key, value pairs, so their count must be even; an odd count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	Teclado abrir(String opcao, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Teclado.class);
		intent.putExtra("opcao", opcao);
		for (int k = 0; k < extras.length; k += 2)
			intent.putExtra(extras[k], extras[k + 1]);
		return abrir(intent);
	}

	Teclado abrir(Intent intent) {
		// setup runs create, start, post-create and resume and makes the activity visible; the
		// focus change then arrives as a shown window would receive it.
		ActivityController<Teclado> c = Robolectric.buildActivity(Teclado.class, intent).setup();
		c.windowFocusChanged(true);
		return c.get();
	}

	// clicks the key whose text or function is given, as a touch on its hit area
	void carregar(String tecla) {
		// The layout's key list and the views in Teclado.teclasvar share indexes, so the view at
		// the matching key's index is the one clicked. A key matches by its text (capital letters)
		// or by its function, such as @@@ok.
		List<Tecla> teclas = PriveTix.teclados.get(0).teclas;
		for (int k = 0; k < teclas.size(); k++)
			if (teclas.get(k).texto.equals(tecla) || teclas.get(k).funcao.equals(tecla)) {
				Teclado.teclasvar.get(k).performClick();
				return;
			}
		// No key matched, so the test fails with the key named.
		throw new AssertionError(tecla);
	}

	void escrever(String texto) {
		for (char c : texto.toCharArray())
			carregar(c == ' ' ? " " : ("" + c).toUpperCase());
	}

	String sugestao(Teclado t, int j) {
		// Suggestion slots start at primeirasug; the slot just before it, primeirasug - 1, is the
		// phrases key.
		return Teclado.teclaslayout.get(t.primeirasug + j).getText().toString();
	}

	Intent seguinte(Activity a) {
		// Each call takes the next started intent off the shadow's queue and returns null once
		// none is left.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void rawKeyboardsReadInTheAppsLayout() throws Exception {
		assertEquals("QWERTY", PriveTix.teclados.get(0).nome);
		Tecla voltar = PriveTix.teclados.get(0).teclas.get(0);
		assertEquals("@@@voltar", voltar.funcao);
		Tecla cedilha = PriveTix.teclados.get(0).teclas.get(23);
		assertEquals("Ç", cedilha.texto);
		assertEquals("ç", cedilha.funcao);
		assertEquals(2, cedilha.linha);
		assertEquals("#4F4F4F", cedilha.corfundo);
		Field leitura = PriveTix.class.getDeclaredField("leitura");
		leitura.setAccessible(true);
		PriveTix priveTix = Robolectric.buildActivity(PriveTix.class).get();
		// Parsing a second raw file replaces keyboard 0; setUp reloads QWERTY before every test.
		leitura.set(null, IOUtils.toByteArray(priveTix.getResources()
				.openRawResource(R.raw.tecladoabcd)));
		priveTix.lerbyteteclados();
		assertEquals("ABCD", PriveTix.teclados.get(0).nome);
		assertEquals("a", PriveTix.teclados.get(0).teclas.get(4).funcao);
		assertEquals("ç", PriveTix.teclados.get(0).teclas.get(7).funcao);
	}

	@Test
	public void dictionaryRecordsAndHelpers() {
		assertEquals(350, PriveTix.palavra_num);
		int k = -1;
		// Finds the index of manhã among the accented records; the search records hold the
		// unaccented form at the same index.
		for (int j = 0; j < PriveTix.palavra_num; j++)
			if (Teclado.lerpalavra(PriveTix.palavra_final, j).equals("manhã"))
				k = j;
		assertEquals("manha", Teclado.lerpalavra(PriveTix.palavra_pesq, k));
		// right-aligned: 23 NUL chars, then m a n h ã, ã stored as 127 + 100
		assertEquals(0, PriveTix.palavra_final[k * 56 + 45]);
		assertEquals('m', PriveTix.palavra_final[k * 56 + 47]);
		assertEquals(127, PriveTix.palavra_final[k * 56 + 54]);
		assertEquals('ã' - 127, PriveTix.palavra_final[k * 56 + 55]);
		// Room for two records; index 1 uses bytes 56 to 111.
		byte[] registos = new byte[112];
		Teclado.escreverpalavra(registos, 1, "coração");
		assertEquals("coração", Teclado.lerpalavra(registos, 1));
		assertEquals("coracao", Teclado.semacentos("coração"));
		// Writing the short pé over coração reads back as pé alone, so a write leaves none of the
		// earlier letters behind.
		Teclado.escreverpalavra(registos, 1, "pé");
		assertEquals("pé", Teclado.lerpalavra(registos, 1));
	}

	@Test
	public void falarThroughDestination8SpeaksAndVoltarGoesToTheMenu() throws Exception {
		// without users the keyboard records destination 8 and restarts PriveTix
		ArrayList<Utilizador> utilizadores = PriveTix.utilizadores;
		// The saved list is restored only after the keyboard has recorded its destination.
		PriveTix.utilizadores = new ArrayList<Utilizador>();
		Teclado t = Robolectric.buildActivity(Teclado.class,
				new Intent().putExtra("opcao", "Falar")).create().get();
		assertEquals(PriveTix.class.getName(), seguinte(t).getComponent().getClassName());
		assertTrue(t.isFinishing());
		// PriveTix reads the destination back and, once the users are loaded, opens it
		PriveTix.utilizadores = utilizadores;
		PriveTix priveTix = Robolectric.buildActivity(PriveTix.class).get();
		// destino is private, so the stored destination is copied in by reflection.
		Field destino = PriveTix.class.getDeclaredField("destino");
		destino.setAccessible(true);
		destino.setInt(priveTix, PriveTix.lerdestino());
		priveTix.carregautilizador(0, true);
		t = abrir(seguinte(priveTix));
		escrever("ola tu");
		carregar("@@@ok");
		// In Falar, OK speaks the text through the activity's text-to-speech and keeps the
		// keyboard open.
		assertEquals("ola tu", shadowOf(t.talker).getLastSpokenText());
		assertFalse(t.isFinishing());
		carregar("@@@voltar");
		assertEquals(Menuinicial.class.getName(), seguinte(t).getComponent().getClassName());
		assertTrue(t.isFinishing());
	}

	@Test
	public void escritasimbolosReturnsTheText() {
		Teclado t = abrir("escritasimbolos");
		escrever("bom dia");
		carregar("@@@ok");
		// escritasimbolos hands the text back in the result extra and finishes; the back key
		// cancels instead.
		assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
		assertEquals("bom dia", shadowOf(t).getResultIntent().getStringExtra("result"));
		assertTrue(t.isFinishing());
		t = abrir("escritasimbolos");
		t.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(t).getResultCode());
		assertTrue(t.isFinishing());
	}

	@Test
	public void escreverLeavesTheTextForWeb() {
		// opcao here is the text of a string resource rather than a literal, and origem is the
		// internet title.
		Teclado t = abrir(RuntimeEnvironment.getApplication().getString(R.string.escrever),
				"origem", RuntimeEnvironment.getApplication().getString(R.string.titulo_net));
		escrever("gatos");
		carregar("@@@ok");
		// The text is left in Web's static field; no activity is started, so seguinte returns
		// null.
		assertEquals("gatos", Web.textoescrever);
		assertTrue(t.isFinishing());
		assertNull(seguinte(t));
	}

	@Test
	public void linkOpensWebOrGoesBackToFavoritos() {
		String net = RuntimeEnvironment.getApplication().getString(R.string.titulo_net);
		Teclado t = abrir("link", "origem", net);
		escrever("sapo.pt");
		carregar("@@@ok");
		Intent web = seguinte(t);
		assertEquals(Web.class.getName(), web.getComponent().getClassName());
		assertEquals("sapo.pt", web.getStringExtra("link"));
		t = abrir("link", "origem", net);
		carregar("@@@voltar");
		assertEquals(Favoritos.class.getName(), seguinte(t).getComponent().getClassName());
	}

	@Test
	public void contactosFiltersAndCallsVideoCallsOrWrites() {
		String chamadas = RuntimeEnvironment.getApplication().getString(R.string.titulo_chamadas);
		Teclado t = abrir("contactos", "origem", chamadas);
		// all contacts, heaviest first, while nothing is typed
		assertEquals("antónio", sugestao(t, 0));
		// si matches only ana silva, so the second slot is blank.
		escrever("si");
		assertEquals("ana silva", sugestao(t, 0));
		assertEquals("", sugestao(t, 1));
		Teclado.teclasvar.get(t.primeirasug).performClick();
		Intent ligar = seguinte(t);
		assertEquals(Intent.ACTION_CALL, ligar.getAction());
		assertEquals("tel:911111111", ligar.getDataString());
		// Calling sets the waiting-for-call flag, and the test expects weight 11 at index 0
		// afterwards.
		assertTrue(PriveTix.esperachamada);
		assertEquals(11, PriveTix.nomepeso[0]);

		t = abrir("contactos", "origem", "CHAMADAS DE VÍDEO");
		escrever("b");
		carregar("@@@ok"); // OK takes the first contact
		Intent video = seguinte(t);
		assertEquals("com.android.phone.videocall", video.getAction());
		assertEquals("tel:933333333", video.getDataString());
		assertTrue(PriveTix.chamadavideo);

		t = abrir("contactos", "origem",
				RuntimeEnvironment.getApplication().getString(R.string.titulo_sms));
		// an matches ana silva and antónio; antónio, with weight 20, comes first, so OK writes to
		// 922222222.
		escrever("an");
		carregar("@@@ok");
		Intent sms = seguinte(t);
		assertEquals(Verconversa.class.getName(), sms.getComponent().getClassName());
		assertEquals("922222222", sms.getStringExtra("numero"));

		// Pairs each origem with the screen that its voltar must start.
		String[][] voltar = { { chamadas, Chamadas.class.getName() },
				{ "CHAMADAS DE VÍDEO", ChamadasVideo.class.getName() },
				{ RuntimeEnvironment.getApplication().getString(R.string.titulo_sms),
						Sms.class.getName() } };
		for (String[] v : voltar) {
			t = abrir("contactos", "origem", v[0]);
			carregar("@@@voltar");
			assertEquals(v[1], seguinte(t).getComponent().getClassName());
		}
	}

	@Test
	public void contactosByScanningStartsOnTheSuggestionRow() {
		util.zonas = false;
		PriveTix.varrimento = true;
		Teclado t = abrir("contactos", "origem",
				RuntimeEnvironment.getApplication().getString(R.string.titulo_sms));
		// row 0 (the contacts) is highlighted first; a click picks it, the next tick its first key
		ShadowLooper.idleMainLooper(util.tempvarr, TimeUnit.MILLISECONDS);
		t.btok.performClick();
		ShadowLooper.idleMainLooper(util.tempvarr, TimeUnit.MILLISECONDS);
		t.btok.performClick();
		// antónio, the heaviest contact, is the first key of the suggestion row.
		assertEquals("922222222", seguinte(t).getStringExtra("numero"));
	}

	@Test
	public void adicionarcontactoSavesTheNameThenCallsOrWrites() {
		Teclado t = abrir("adicionarcontacto", "numero", "966666666");
		escrever("rita");
		carregar("@@@ok");
		// Saving sends three operations to the contacts provider, the first of them inserting the
		// raw contact.
		List<ContentProviderOperation> ops = shadowOf(t.getContentResolver())
				.getContentProviderOperations(ContactsContract.AUTHORITY);
		assertEquals(3, ops.size());
		assertEquals(ContactsContract.RawContacts.CONTENT_URI, ops.get(0).getUri());
		// The new contact also joins the in-memory lists, after the three from setUp.
		assertEquals("rita", PriveTix.nome[3]);
		assertEquals("966666666", PriveTix.numerocont[3]);
		Intent ligar = seguinte(t);
		assertEquals(Intent.ACTION_CALL, ligar.getAction());
		assertEquals("tel:966666666", ligar.getDataString());

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Teclado.class);
		intent.putExtra("numero", "977777777");
		intent.putExtra("opcao", "adicionarcontactosms");
		// nova is passed through to the conversation.
		intent.putExtra("nova", true);
		t = abrir(intent);
		escrever("rui");
		carregar("@@@ok");
		Intent conversa = seguinte(t);
		assertEquals(Verconversa.class.getName(), conversa.getComponent().getClassName());
		assertEquals("977777777", conversa.getStringExtra("numero"));
		assertTrue(conversa.getBooleanExtra("nova", false));
	}

	@Test
	public void smsSendsAndReturnsToTheConversation() throws Exception {
		// divideMessage asks the SMS service for the subscription; Robolectric has none, so
		// TelephonyManager's cached service is set to one that answers with defaults
		Field servico = TelephonyManager.class.getDeclaredField("sISms");
		servico.setAccessible(true);
		servico.set(null, Proxy.newProxyInstance(ISms.class.getClassLoader(),
				new Class<?>[] { ISms.class }, new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] a) {
						// Every int-returning call answers 1 and every other call answers false.
						return m.getReturnType() == int.class ? (Object) 1 : (Object) false;
					}
				}));
		Teclado t = abrir("sms", "numero", "911111111");
		escrever("ate logo");
		carregar("@@@ok");
		// Robolectric's SmsManager records the multipart send rather than sending it.
		ShadowSmsManager.TextMultipartParams enviada = shadowOf(SmsManager.getDefault())
				.getLastSentMultipartTextMessageParams();
		assertEquals("911111111", enviada.getDestinationAddress());
		assertEquals("ate logo", enviada.getParts().get(0));
		Intent conversa = seguinte(t);
		assertEquals(Verconversa.class.getName(), conversa.getComponent().getClassName());
		assertEquals("911111111", conversa.getStringExtra("numero"));
		t = abrir("sms", "numero", "911111111");
		carregar("@@@voltar");
		// voltar also returns to that number's conversation.
		assertEquals("911111111", seguinte(t).getStringExtra("numero"));
	}

	@Test
	public void suggestionsCompleteTheWordHeaviestFirst() {
		// A weight of 100 puts obrigado ahead of obrigada.
		for (int j = 0; j < PriveTix.palavra_num; j++)
			if (Teclado.lerpalavra(PriveTix.palavra_final, j).equals("obrigado"))
				PriveTix.palavra_peso[j] = 100;
		Teclado t = abrir("Falar");
		escrever("ola obr");
		assertEquals("obrigado", sugestao(t, 0));
		assertEquals("obrigada", sugestao(t, 1));
		// Only two dictionary words start with obr.
		assertEquals("", sugestao(t, 2));
		Teclado.teclasvar.get(t.primeirasug + 1).performClick();
		// Choosing a suggestion replaces the partial word and adds a space.
		assertEquals("ola obrigada ", t.texto.getText().toString());
		// searched without accents, completed with them
		escrever("mae");
		// Matching runs on the unaccented search records, but the accented form is inserted.
		assertEquals("mãe", sugestao(t, 0));
		Teclado.teclasvar.get(t.primeirasug).performClick();
		assertEquals("ola obrigada mãe ", t.texto.getText().toString());
	}

	@Test
	public void confirmingLearnsNewWordsAndRaisesKnownOnes() {
		int num = PriveTix.palavra_num;
		int k = 0;
		while (!Teclado.lerpalavra(PriveTix.palavra_final, k).equals("você"))
			k++;
		int peso = PriveTix.palavra_peso[k];
		Teclado t = abrir("Falar");
		escrever("voce xpto");
		carregar("@@@ok");
		// OK adds one to the weight of each known word and appends unknown words at the end of the
		// dictionary; here xpto lands at index num with weight 10.
		assertEquals(peso + 1, PriveTix.palavra_peso[k]);
		assertEquals(num + 1, PriveTix.palavra_num);
		assertEquals("xpto", Teclado.lerpalavra(PriveTix.palavra_final, num));
		assertEquals(10, PriveTix.palavra_peso[num]);
		carregar("@@@delete");
		carregar("@@@delete");
		// After two deletes, xpto is expected as the first suggestion, so the learned word can now
		// be completed.
		assertEquals("xpto", sugestao(t, 0));

		// With learning off, OK adds no word.
		util.aprendepalavras = false;
		escrever("zz");
		carregar("@@@ok");
		assertEquals(num + 1, PriveTix.palavra_num);
	}

	@Test
	public void phrasesKeyOffersThePhrasesAndRaisesTheChosenOne() {
		PriveTix.frases = new String[] { "bom dia", "boa noite", "tenho fome" };
		PriveTix.frasespeso = new int[] { 1, 5, 3 };
		PriveTix.numerodefrases = 3;
		Teclado t = abrir("Falar");
		// The phrases key lists phrases by weight, heaviest first: 5, 3, 1.
		Teclado.teclasvar.get(t.primeirasug - 1).performClick();
		assertArrayEquals(new String[] { "boa noite", "tenho fome", "bom dia" },
				new String[] { sugestao(t, 0), sugestao(t, 1), sugestao(t, 2) });
		escrever("bom");
		assertEquals("bom dia", sugestao(t, 0));
		assertEquals("", sugestao(t, 1));
		Teclado.teclasvar.get(t.primeirasug).performClick();
		// A chosen phrase replaces the text with no trailing space, gains one weight (from 1 to 2)
		// and ends phrase mode.
		assertEquals("bom dia", t.texto.getText().toString());
		assertEquals(2, PriveTix.frasespeso[0]);
		assertFalse(t.frases);
	}
}
