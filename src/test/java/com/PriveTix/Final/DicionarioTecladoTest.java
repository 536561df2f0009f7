/*
 * Robolectric test that a word added on the dictionary settings screen raises the word count and
 * then shows up as the keyboard's first suggestion. It reaches the dictionary screen by clicking
 * list rows from the settings hub, adds "Xpto" through the add dialog, then types X and P on the
 * speaking keyboard. Arranque.iniciar must run first, and both screens share static state on
 * PriveTix.
 */
package com.PriveTix.Final;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.Magickey.PriveTix.R;
import com.PriveTix.Arranque;
import com.PriveTix.PriveTix;
import com.PriveTix.Tecla;
import com.PriveTix.configuracoes.ConfigTeclado;
import com.PriveTix.configuracoes.Configuracoes;
import com.PriveTix.configuracoes.configDicionario;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DicionarioTecladoTest {

	// clicks item i of the list, as a touch on its row
	static Intent clicar(Activity a, int lista, int i) {
		ListView lv = (ListView) a.findViewById(lista);
		// performItemClick needs the row view, position and id; getChildAt(i) only holds rows on
		// screen, so i must be visible.
		lv.performItemClick(lv.getChildAt(i), i, lv.getAdapter().getItemId(i));
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void palavraAcrescentadaNoEditorESugeridaPeloTeclado() throws Exception {
		Arranque.iniciar();
		// Read before the word is added, so the later assertion proves exactly one word was
		// counted.
		int num = PriveTix.palavra_num;
		// settings hub, as the main menu opens it; its row 2 (after the header) is the keyboard
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Configuracoes.class);
		intent.putExtra("menu", true);
		Activity hub = Arranque.abrir(Configuracoes.class, intent);
		ConfigTeclado teclado = Arranque.abrir(ConfigTeclado.class, clicar(hub, R.id.listconf, 2));
		configDicionario dic = Arranque.abrir(configDicionario.class, clicar(teclado, R.id.listsug, 2));

		dic.getSupportActionBar().getCustomView().findViewById(R.id.iBadd).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((ViewGroup) shadowOf(d).getView()).getChildAt(0)).setText("Xpto");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets delayed main-looper work from the positive button run before the count is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(num + 1, PriveTix.palavra_num);

		// the keyboard the main menu opens to speak typed text
		intent = new Intent(RuntimeEnvironment.getApplication(), Teclado.class);
		intent.putExtra("opcao", "Falar");
		Teclado t = Arranque.abrir(Teclado.class, intent);
		// Teclado.teclasvar is indexed like these teclas, so the matching key's index k picks the
		// view to click.
		List<Tecla> teclas = PriveTix.teclados.get(t.numteclado).teclas;
		for (String letra : new String[] { "X", "P" })
			for (int k = 0; k < teclas.size(); k++)
				if (teclas.get(k).texto.equals(letra))
					Teclado.teclasvar.get(k).performClick();
		assertEquals("xp", t.texto.getText().toString().toLowerCase());
		// The suggestion is expected in lower case, "xpto", though the word was entered as "Xpto".
		assertEquals("xpto", Teclado.teclaslayout.get(t.primeirasug).getText().toString());
	}
}
