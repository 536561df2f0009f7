/*
 * Tests the word dictionary that configDicionario edits, held in static PriveTix arrays.
 * palavra_pesq holds the searched form, palavra_final the shown form, palavra_peso the weights and
 * palavra_num the count. Each word takes a fixed 56-byte record of 2-byte characters, so it holds
 * at most 28 characters. setUp starts from zero-length arrays and inserts two words through
 * configDicionario.inserepalavra. The first test then goes through the editor opened from
 * ConfigTeclado, and its writes and reads with PriveTix.escrevepalavras and lerpalavras. The
 * second test calls the insert rules directly. tearDown clears the statics so no state leaks into
 * other tests.
 */
package com.PriveTix.configuracoes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Magickey.PriveTix.R;
import com.PriveTix.PriveTix;
import com.PriveTix.Final.Teclado;
import com.PriveTix.Utilizador;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ConfigDicionarioTest {

	@Before
	public void setUp() {
		// A single fresh user at index 0, because the screens read their settings from
		// Configuracoes.utilizadores.
		Configuracoes.utilizadores.clear();
		Configuracoes.utilizadores.add(new Utilizador());
		Configuracoes.idutilizador = 0;
		PriveTix.fechar = false;
		// a dictionary read from files with no spare room left: adding must grow the arrays
		PriveTix.palavra_pesq = new byte[0];
		PriveTix.palavra_final = new byte[0];
		PriveTix.palavra_peso = new int[0];
		PriveTix.palavra_num = 0;
		// Inserted in the order dia, casa, yet stored sorted: casa ends up at 0 and dia at 1, both
		// with weight 10.
		configDicionario.inserepalavra("dia");
		configDicionario.inserepalavra("casa");
		// Gives casa weight 30, so it is shown as "casa (30)" beside dia's default of 10.
		PriveTix.palavra_peso[0] = 30;
	}

	@After
	public void tearDown() {
		// Drops the arrays and zeroes the count, so no dictionary is left for the next test.
		PriveTix.palavra_pesq = PriveTix.palavra_final = null;
		PriveTix.palavra_peso = null;
		PriveTix.palavra_num = 0;
		PriveTix.fechar = false;
		Configuracoes.utilizadores.clear();
	}

	/**
	 * Reads palavra_num records from the table given, so the same count serves both the searched
	 * and the shown table.
	 */
	static String[] palavras(byte[] tabela) {
		String[] s = new String[PriveTix.palavra_num];
		for (int i = 0; i < s.length; i++)
			s[i] = Teclado.lerpalavra(tabela, i);
		return s;
	}

	/**
	 * Lets the dialog's delayed work and the list refresh run.
	 */
	static void espera() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** Types the text into the latest dialog's field and presses its positive button. */
	static void responde(String texto) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// With null nothing is typed: the confirmation dialog used for deleting has no field.
		if (texto != null)
			((EditText) ((ViewGroup) shadowOf(d).getView()).getChildAt(0)).setText(texto);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		espera();
	}

	static View linha(configDicionario act, int i) {
		ListView lv = (ListView) act.findViewById(R.id.listfrases);
		// Measures and lays the list out by hand, 1000 px wide and as tall as its layout params,
		// so its rows exist as children before getChildAt.
		lv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(lv.getLayoutParams().height, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 1000, lv.getLayoutParams().height);
		return lv.getChildAt(i);
	}

	@Test
	public void abreDoTecladoAdicionaEditaEliminaEGrava() throws Exception {
		ActivityController<ConfigTeclado> tc = Robolectric.buildActivity(ConfigTeclado.class).setup();
		ListView lvsug = (ListView) tc.get().findViewById(R.id.listsug);
		assertEquals(tc.get().getString(R.string.dicionario),
				((TextView) lvsug.getChildAt(2).findViewById(android.R.id.text1)).getText().toString());
		// Row 2 of the suggestions list is the dictionary entry, as the label check above shows.
		lvsug.performItemClick(lvsug.getChildAt(2), 2, 2);
		Intent intent = shadowOf(tc.get()).getNextStartedActivity();
		assertEquals(configDicionario.class.getName(), intent.getComponent().getClassName());
		// opening the editor must not close the app
		tc.pause();
		assertFalse(tc.get().isFinishing());
		assertFalse(PriveTix.fechar);

		configDicionario act = Robolectric.buildActivity(configDicionario.class, intent).setup().get();
		assertEquals("casa (30)", ((TextView) linha(act, 0).findViewById(R.id.tvnome)).getText().toString());
		assertEquals("dia (10)", ((TextView) linha(act, 1).findViewById(R.id.tvnome)).getText().toString());

		// add
		act.getSupportActionBar().getCustomView().findViewById(R.id.iBadd).performClick();
		responde("Pão");
		// "Pão" is lowered and saved as "pao" in the search table, keeps "pão" in the shown table,
		// and gets weight 10.
		assertArrayEquals(new String[] { "casa", "dia", "pao" }, palavras(PriveTix.palavra_pesq));
		assertArrayEquals(new String[] { "casa", "dia", "pão" }, palavras(PriveTix.palavra_final));
		assertArrayEquals(new int[] { 30, 10, 10 }, java.util.Arrays.copyOf(PriveTix.palavra_peso, 3));
		// right-aligned, ã as the pair 127, 227-127
		assertArrayEquals(new byte[] { 0, 0, 0, 'p', 127, 100, 0, 'o' },
				java.util.Arrays.copyOfRange(PriveTix.palavra_final, 2 * 56 + 48, 3 * 56));
		assertEquals("pão (10)", ((TextView) linha(act, 2).findViewById(R.id.tvnome)).getText().toString());

		// edit "casa" into "cão": it goes to its sorted place
		linha(act, 0).findViewById(R.id.tvnome).performClick();
		// The edited word takes weight 10, not casa's 30, as the weights after the delete show.
		responde("cão");
		assertArrayEquals(new String[] { "cao", "dia", "pao" }, palavras(PriveTix.palavra_pesq));
		assertArrayEquals(new String[] { "cão", "dia", "pão" }, palavras(PriveTix.palavra_final));

		// an edit to empty text is refused and leaves the word
		linha(act, 0).findViewById(R.id.tvnome).performClick();
		// Blank text trims to nothing and is refused, so the table stays the same.
		responde(" ");
		assertArrayEquals(new String[] { "cão", "dia", "pão" }, palavras(PriveTix.palavra_final));

		// delete "dia"
		linha(act, 1).findViewById(R.id.imgdelete).performClick();
		// Deleting dia shifts pão down to index 1 and shrinks the list to 2 rows.
		responde(null);
		assertArrayEquals(new String[] { "cão", "pão" }, palavras(PriveTix.palavra_final));
		assertArrayEquals(new int[] { 10, 10 }, java.util.Arrays.copyOf(PriveTix.palavra_peso, 2));
		assertEquals(2, ((ListView) act.findViewById(R.id.listfrases)).getAdapter().getCount());

		// PriveTix writes the edited dictionary on exit and reads it back
		PriveTix pt = Robolectric.buildActivity(PriveTix.class).get();
		pt.escrevepalavras();
		File pasta = new File(Environment.getExternalStorageDirectory(), "MagicContact");
		// Two records of 56 bytes make 112 bytes.
		assertEquals(2 * 56, new File(pasta, "pt_final.bin").length());
		// Each weight is stored as a 4-byte big-endian int, so two weights of 10 take 8 bytes.
		assertArrayEquals(new byte[] { 0, 0, 0, 10, 0, 0, 0, 10 }, Files.readAllBytes(new File(pasta, "pt_peso.bin").toPath()));
		// The count is set to 0 before the read, so the tables checked after lerpalavras come from
		// the files.
		PriveTix.palavra_num = 0;
		pt.lerpalavras();
		assertArrayEquals(new String[] { "cao", "pao" }, palavras(PriveTix.palavra_pesq));
		assertArrayEquals(new String[] { "cão", "pão" }, palavras(PriveTix.palavra_final));
	}

	@Test
	public void regrasDaInsercao() {
		// a known word only gains weight, whatever its case and spaces
		assertEquals(0, configDicionario.inserepalavra(" Casa "));
		assertEquals(31, PriveTix.palavra_peso[0]);
		// a word the keyboard learnt sits at the end, out of order: it is still found
		Teclado.escreverpalavra(PriveTix.palavra_pesq, 2, "bola");
		Teclado.escreverpalavra(PriveTix.palavra_final, 2, "bola");
		PriveTix.palavra_peso[2] = 10;
		PriveTix.palavra_num = 3;
		assertEquals(2, configDicionario.inserepalavra("bola"));
		assertEquals(11, PriveTix.palavra_peso[2]);
		// Removes bola again, so the next inserts start from casa and dia.
		configDicionario.eliminar(2);
		// "e" and "é" share the searched form but are different words
		configDicionario.inserepalavra("é");
		configDicionario.inserepalavra("e");
		assertArrayEquals(new String[] { "casa", "dia", "e", "é" }, palavras(PriveTix.palavra_final));
		assertArrayEquals(new String[] { "casa", "dia", "e", "e" }, palavras(PriveTix.palavra_pesq));
		// empty or longer than a 28-char record: refused
		assertEquals(-1, configDicionario.inserepalavra("  "));
		// 29 characters would need 58 bytes, more than the 56-byte record, so it returns -1; 28
		// characters fit exactly.
		assertEquals(-1, configDicionario.inserepalavra("abcdefghijabcdefghijabcdefghi"));
		// Returns index 0 because this word sorts before casa.
		assertEquals(0, configDicionario.inserepalavra("abcdefghijabcdefghijabcdefgh"));
		assertEquals("abcdefghijabcdefghijabcdefgh", Teclado.lerpalavra(PriveTix.palavra_final, 0));
		// casa, dia, e, é and the 28-character word make 5; the arrays grew from length 0 to hold
		// at least 5 records.
		assertEquals(5, PriveTix.palavra_num);
		assertTrue(PriveTix.palavra_pesq.length >= 5 * 56 && PriveTix.palavra_peso.length >= 5);
	}
}
