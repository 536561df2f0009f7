package com.PriveTix.Final;

import android.content.ContentProviderOperation;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.PriveTix.AutoResizeTextView;
import com.PriveTix.FundoTecla;
import com.PriveTix.PriveTix;
import com.PriveTix.Tecladosclass;
import com.Magickey.PriveTix.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Text keyboard, the sibling of Teclado123, inheriting its screen and input styles (scanning, area
 * clicking and direct touch), drawing the user's keyboard PriveTix.teclados. A row of suggestion
 * keys sits above the keyboard: words from the dictionary that begin with the word being typed, or
 * the user's phrases behind the frases key, or, for opcao "contactos", the contacts whose name
 * matches the text. opcao decides what confirming the typed text does.
 */
public class Teclado extends Teclado123 {

	// One slot per suggestion key: the text shown (sugestoes), the index of its word, phrase or
	// contact in the PriveTix arrays (sugestint), and its weight. An empty text is an empty key.
	int[] pesos = new int[0];
	// Index of the first suggestion key. The frases key, when there is one, comes just before it.
	int primeirasug;

	// With no users loaded, the screen hands off to PriveTix, which comes back through start
	// destination 8. None of the views or timers are created in that case.
	@Override
	boolean semutilizadores() {
		if (PriveTix.utilizadores.size() < 1) {
			Intent intent = new Intent(this, PriveTix.class);
			PriveTix.escreverdestino(8);
			startActivity(intent);
			finish();
			return true;
		}
		return false;
	}

	@Override
	void lerextras() {
		// tipotitulo 0, 1 and 2 give no title, a 5% one and a 10% one. The text area takes what
		// the title and the keyboard leave, and the suggestion row goes above the keyboard's rows.
		alturatitulo = 0.05f * PriveTix.utilizadores
				.get(PriveTix.idutilizador).tipotitulo;
		alturaarea = 1f - alturatitulo
				- (PriveTix.utilizadores
						.get(PriveTix.idutilizador).percteclado / 100f);
		linhasacima = 1;

		// Callers send opcao. origem comes with the contacts search (the screen to go back to)
		// and from Web and Favoritos (titulo_net); numero with sms and adicionarcontacto[sms].
		// opcao selects the title, the Voltar key's icon and the confirm key's label.
		opcao = getIntent().getStringExtra("opcao");
		origem = getIntent().getStringExtra("origem");
		numero = getIntent().getStringExtra("numero");
		textoini = this.getString(R.string.inicio);
		imagemhome = (Drawable) getResources().getDrawable(R.drawable.inicio);
		textotitulo = getString(R.string.func_texto_voz);
		if (!opcao.equals("Falar")) {
			imagemhome = (Drawable) getResources().getDrawable(R.drawable.backk);
			textoini = getString(R.string.voltar);
		}
		if (opcao.equals("contactos")) {
			textotitulo = origem;
			if (origem.equalsIgnoreCase(getString(R.string.titulo_chamadas))) {
				imagemtitulo = (Drawable) getResources().getDrawable(
						R.drawable.chamadas_voz);
				ok1 = this.getString(R.string.ligar);
			} else if (origem.equalsIgnoreCase(getString(R.string.titulo_video_chamadas))) {
				imagemtitulo = (Drawable) getResources().getDrawable(
						R.drawable.chamadas_video);
				ok1 = this.getString(R.string.ligar);
			} else
				imagemtitulo = (Drawable) getResources().getDrawable(
						R.drawable.sms);
		} else if (opcao.equals("link") || opcao.equals(getString(R.string.escrever))) {
			imagemtitulo = (Drawable) getResources().getDrawable(
					R.drawable.internet);
			textotitulo = origem;
		} else if (opcao.equals("sms")) {
			imagemtitulo = (Drawable) getResources().getDrawable(R.drawable.sms);
			textotitulo = numero;
		} else if (opcao.startsWith("adicionarcontacto")) {
			imagemtitulo = (Drawable) getResources().getDrawable(
					R.drawable.contact);
			textotitulo = getString(R.string.adicionar_contacto) + " " + numero;
		} else if (opcao.equals("escritasimbolos")) {
			textotitulo = getString(R.string.escritasimbolos);
		}

		// The contacts search always shows at least one contact, which OK also chooses.
		if (opcao.equals("contactos"))
			sugestoes = new String[Math.max(PriveTix.sugest, 1)];
		else
			sugestoes = new String[PriveTix.sugest];
		sugestint = new int[sugestoes.length];
		pesos = new int[sugestoes.length];
		Arrays.fill(sugestoes, "");
	}

	@Override
	ArrayList<Tecladosclass> teclados() {
		return PriveTix.teclados;
	}

	@Override
	void desenhar() {
		super.desenhar();
		sugerir();
	}

	@Override
	void desenhartitulo() {
		if (alturatitulo > 0)
			super.desenhartitulo();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// onKeyDown swallows Back, so only the release acts, as the Voltar key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			voltar();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	// The keyboard's last row ends with its last key. The suggestion row spans the width between
	// the margins, shared by the frases key (not in the contacts search) and the suggestion keys.
	// Its keys come after the keyboard's, so list index still equals key index, and its row goes
	// first in the row lists.
	@Override
	void desenharsugestoes() {
		maximolinha.add(PriveTix.teclados.get(numteclado).teclas.size() - 1);

		primeirasug = PriveTix.teclados.get(numteclado).teclas.size();
		if (!opcao.equals("contactos"))
			primeirasug++;
		comp = (width - margemteclado * 2 + espcol)
				/ (primeirasug + sugestoes.length - PriveTix.teclados
						.get(numteclado).teclas.size()) - espcol;
		offsetlinha = margemteclado;
		minimolinha.add(0, PriveTix.teclados.get(numteclado).teclas.size());
		maximolinha.add(0, primeirasug + sugestoes.length - 1);
		inilinhas.add(0, offsetlinha - espcol);
		complinhas.add(0, (comp + espcol) * (primeirasug + sugestoes.length
				- PriveTix.teclados.get(numteclado).teclas.size()) + espcol);
		for (i = PriveTix.teclados.get(numteclado).teclas.size(); i < primeirasug
				+ sugestoes.length; i++) {
			tecla = new AutoResizeTextView(this);
			tecla.setId(i);
			tecla.setSingleLine(true);
			// The frases key is blue with white text, the suggestion keys white with black text.
			tecla.setBackgroundDrawable(new FundoTecla(i < primeirasug ? "#26BEFF"
					: "#FFFFFF", (int) (TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics()))));
			tecla.setTextColor(i < primeirasug ? Color.WHITE : Color.BLACK);
			tecla.setText(i < primeirasug ? textofrases : sugestoes[i - primeirasug]);
			tecla.setGravity(Gravity.CENTER);
			tecla.setTextSize(tamtexto);
			tecla.setTypeface(typeface, Typeface.BOLD);
			layoutParams = new FrameLayout.LayoutParams(comp, altteclas);
			layoutParams.setMargins(offsetlinha, esplinha, 0, 0);
			layoutParams.gravity = Gravity.TOP;
			tecla.setLayoutParams(layoutParams);
			teclaslayout.add(tecla);
			frameteclado.addView(tecla);

			teclaaux = new AutoResizeTextView(this);
			teclaaux.setId(i);
			teclaaux.setBackgroundColor(Color.TRANSPARENT);
			layoutParams = new FrameLayout.LayoutParams(comp + espcol * 2,
					altteclas + esplinha * 2);
			layoutParams.setMargins(offsetlinha - espcol, 0, 0, 0);
			layoutParams.gravity = Gravity.TOP;
			teclaaux.setLayoutParams(layoutParams);
			teclaaux.setOnClickListener(this);
			buttonEffect(teclaaux);
			teclasvar.add(teclaaux);
			frameteclado.addView(teclaaux);
			offsetlinha += comp + espcol;
		}
	}

	// Keys of the keyboard go to clicou; after them come the frases key and the suggestion keys.
	@Override
	void carregou(int indice) {
		if (indice < PriveTix.teclados.get(numteclado).teclas.size())
			super.carregou(indice);
		else if (indice < primeirasug) {
			frases = !frases;
			sugerir();
		} else
			escolher(indice - primeirasug);
	}

	@Override
	void clicou(String funcao) {
		// Functions carrying the @@@ marker are commands: delete (as Teclado123's), voltar, or
		// anything else as confirm. Confirming with no text goes back like voltar. Any other key
		// adds its text.
		if (funcao.contains("@@@")) {
			String s = funcao.substring(3);
			if (s.equalsIgnoreCase("delete")) {
				super.clicou(funcao);
				sugerir();
			} else if (s.equalsIgnoreCase("voltar")
					|| texto.getText().toString().equals("")) {
				voltar();
			} else {
				confirmar(texto.getText().toString());
			}
		} else {
			texto.setText(texto.getText() + funcao);
			texto.setSelection(texto.getText().length());
			sugerir();
		}
	}

	// Goes back to the screen that opened the keyboard; TabelasComu and Web are still underneath.
	void voltar() {
		if (opcao.equals("escritasimbolos"))
			setResult(RESULT_CANCELED, getIntent());
		else if (opcao.equals("link"))
			startActivity(new Intent(this, Favoritos.class));
		else if (opcao.equals("adicionarcontacto") || (opcao.equals("contactos")
				&& origem.equalsIgnoreCase(getString(R.string.titulo_chamadas))))
			startActivity(new Intent(this, Chamadas.class));
		else if (opcao.equals("contactos")
				&& origem.equalsIgnoreCase(getString(R.string.titulo_video_chamadas)))
			startActivity(new Intent(this, ChamadasVideo.class));
		else if (opcao.equals("adicionarcontactosms") || opcao.equals("contactos"))
			startActivity(new Intent(this, Sms.class));
		else if (opcao.equals("sms")) {
			Intent intent = new Intent(this, Verconversa.class);
			intent.putExtra("numero", numero);
			startActivity(intent);
		} else if (!opcao.equals(getString(R.string.escrever)))
			startActivity(new Intent(this, Menuinicial.class));
		saiu = true;
		finish();
	}

	void confirmar(String frase) {
		if (PriveTix.utilizadores.get(PriveTix.idutilizador).aprendepalavras
				&& !opcao.equals("contactos"))
			aprender(frase);
		if (opcao.equals("Falar")) {
			say(frase);
		} else if (opcao.equals("escritasimbolos")) {
			Intent intent = getIntent();
			intent.putExtra("result", frase);
			setResult(RESULT_OK, intent);
			saiu = true;
			finish();
		} else if (opcao.equals(getString(R.string.escrever))) {
			// Web polls textoescrever and types it into the page.
			Web.textoescrever = frase;
			saiu = true;
			finish();
		} else if (opcao.equals("link")) {
			Intent intent = new Intent(this, Web.class);
			intent.putExtra("link", frase);
			startActivity(intent);
			saiu = true;
			finish();
		} else if (opcao.equals("contactos")) {
			escolher(0);
		} else if (opcao.equals("sms")) {
			SmsManager smsmanager = SmsManager.getDefault();
			smsmanager.sendMultipartTextMessage(numero, null,
					smsmanager.divideMessage(frase), null, null);
			Intent intent = new Intent(this, Verconversa.class);
			intent.putExtra("numero", numero);
			startActivity(intent);
			saiu = true;
			finish();
		} else if (opcao.startsWith("adicionarcontacto")) {
			// The text is the name for numero, which Pergunta offered to add. Once saved, the
			// call or the conversation goes on as it would have without adding.
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.RawContacts.CONTENT_URI)
					.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
					.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
					.build());
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
							frase)
					.build());
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, numero)
					.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
							ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
					.build());
			try {
				getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			} catch (Exception e) {
			}
			PriveTix.inserecont(frase.toLowerCase().toCharArray(), numero);
			if (opcao.equals("adicionarcontacto")) {
				PriveTix.esperachamada = true;
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ Uri.encode(numero))));
			} else {
				Intent intent = new Intent(this, Verconversa.class);
				intent.putExtra("numero", numero);
				intent.putExtra("nova", getIntent().getBooleanExtra("nova", false));
				startActivity(intent);
			}
			saiu = true;
			finish();
		}
	}

	// Chooses suggestion key j; an empty key does nothing.
	void escolher(int j) {
		if (sugestoes[j].equals(""))
			return;
		if (opcao.equals("contactos")) {
			// The contact is called, video called or written to, as Teclado123 does with a
			// typed number.
			PriveTix.nomepeso[sugestint[j]]++;
			numero = PriveTix.numerocont[sugestint[j]];
			if (origem.equalsIgnoreCase(getString(R.string.titulo_chamadas))) {
				PriveTix.esperachamada = true;
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ Uri.encode(numero))));
			} else if (origem.equalsIgnoreCase(getString(R.string.titulo_video_chamadas))) {
				PriveTix.chamadavideo = true;
				Intent intent = new Intent("com.android.phone.videocall");
				intent.putExtra("videocall", true);
				intent.setData(Uri.parse("tel:" + Uri.encode(numero)));
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, Verconversa.class);
				intent.putExtra("numero", numero);
				startActivity(intent);
			}
			saiu = true;
			finish();
			return;
		}
		if (frases) {
			// A phrase replaces the text, which was its beginning.
			PriveTix.frasespeso[sugestint[j]]++;
			texto.setText(sugestoes[j]);
			frases = false;
		} else {
			// A word replaces the word being typed, followed by a space.
			String s = texto.getText().toString();
			texto.setText(s.substring(0, s.lastIndexOf(" ") + 1) + sugestoes[j] + " ");
		}
		texto.setSelection(texto.getText().length());
		sugerir();
	}

	/**
	 * Fills the suggestion keys, heaviest first: the contacts whose name begins with the text or
	 * has a word that does; with frases on, the phrases that begin with the text; otherwise the
	 * dictionary words whose searched form begins with the word being typed, without accents.
	 */
	void sugerir() {
		String s = texto.getText().toString().toLowerCase();
		Arrays.fill(sugestoes, "");
		if (opcao.equals("contactos")) {
			for (int j = 0; j < PriveTix.numerodecont; j++)
				if (PriveTix.nome[j].startsWith(s) || PriveTix.nome[j].contains(" " + s))
					colocar(PriveTix.nome[j], j, PriveTix.nomepeso[j]);
		} else if (frases) {
			for (int j = 0; j < PriveTix.numerodefrases; j++)
				if (PriveTix.frases[j].toLowerCase().startsWith(s))
					colocar(PriveTix.frases[j], j, PriveTix.frasespeso[j]);
		} else {
			s = semacentos(s.substring(s.lastIndexOf(" ") + 1));
			for (int j = 0; j < PriveTix.palavra_num; j++)
				if (lerpalavra(PriveTix.palavra_pesq, j).startsWith(s))
					colocar(lerpalavra(PriveTix.palavra_final, j), j,
							PriveTix.palavra_peso[j]);
		}
		for (int j = 0; j < sugestoes.length; j++)
			teclaslayout.get(primeirasug + j).setText(sugestoes[j]);
	}

	// Puts a candidate among the suggestions, which stay ordered by weight.
	void colocar(String sugestao, int indice, int peso) {
		for (int j = 0; j < sugestoes.length; j++) {
			if (sugestoes[j].equals("") || peso > pesos[j]) {
				System.arraycopy(sugestoes, j, sugestoes, j + 1, sugestoes.length - j - 1);
				System.arraycopy(sugestint, j, sugestint, j + 1, sugestoes.length - j - 1);
				System.arraycopy(pesos, j, pesos, j + 1, sugestoes.length - j - 1);
				sugestoes[j] = sugestao;
				sugestint[j] = indice;
				pesos[j] = peso;
				return;
			}
		}
	}

	/**
	 * Each word of the confirmed text raises the weight of the dictionary word written the same
	 * way or, when typed without accents, of the first word searched the same way. Unknown words
	 * go at the end of the dictionary with weight 10 while its arrays have room. PriveTix writes
	 * the dictionary on exit.
	 */
	void aprender(String frase) {
		for (String palavra : frase.toLowerCase().split("[^\\p{L}]+")) {
			if (palavra.length() == 0 || palavra.length() > 28)
				continue;
			String pesq = semacentos(palavra);
			int k = -1;
			for (int j = 0; j < PriveTix.palavra_num; j++) {
				if (lerpalavra(PriveTix.palavra_final, j).equals(palavra)) {
					k = j;
					break;
				}
				if (k < 0 && palavra.equals(pesq)
						&& lerpalavra(PriveTix.palavra_pesq, j).equals(pesq))
					k = j;
			}
			if (k >= 0)
				PriveTix.palavra_peso[k]++;
			else if ((PriveTix.palavra_num + 1) * 56 <= PriveTix.palavra_pesq.length) {
				escreverpalavra(PriveTix.palavra_pesq, PriveTix.palavra_num, pesq);
				escreverpalavra(PriveTix.palavra_final, PriveTix.palavra_num, palavra);
				PriveTix.palavra_peso[PriveTix.palavra_num] = 10;
				PriveTix.palavra_num++;
			}
		}
	}

	/**
	 * Reads dictionary record i (palavra_pesq or palavra_final): 56 bytes at i * 56, 28 chars of
	 * two bytes each as PriveTix.bytetochar reads them (the sum of the two signed bytes), the word
	 * right-aligned after NUL chars, which are dropped.
	 */
	public static String lerpalavra(byte[] registos, int i) {
		StringBuilder palavra = new StringBuilder();
		for (int l = 0; l < 28; l++) {
			char c = (char) (registos[i * 56 + l * 2] + registos[i * 56 + l * 2 + 1]);
			if (c != 0)
				palavra.append(c);
		}
		return palavra.toString();
	}

	/**
	 * Writes a word of at most 28 chars as dictionary record i, the way lerpalavra reads it and
	 * PriveTix.chartobyte stores chars: right-aligned after zero bytes, a char up to 127 as
	 * {0, c} and a higher one as {127, c - 127}.
	 */
	public static void escreverpalavra(byte[] registos, int i, String palavra) {
		int inicio = i * 56 + (28 - palavra.length()) * 2;
		Arrays.fill(registos, i * 56, inicio, (byte) 0);
		for (int l = 0; l < palavra.length(); l++) {
			int val = palavra.charAt(l);
			if (val > 127) {
				registos[inicio + l * 2] = 127;
				registos[inicio + l * 2 + 1] = (byte) (val - 127);
			} else {
				registos[inicio + l * 2] = 0;
				registos[inicio + l * 2 + 1] = (byte) val;
			}
		}
	}

	/**
	 * The searched form of a lower-case word, as the dictionary's _pesq file holds it: á, à, â, ã
	 * become a; é, ê e; í i; ó, ô, õ o; ú u; and ç c.
	 */
	public static String semacentos(String palavra) {
		String com = "áàâãéêíóôõúç", sem = "aaaaeeiooouc";
		StringBuilder s = new StringBuilder(palavra);
		for (int l = 0; l < s.length(); l++)
			if (com.indexOf(s.charAt(l)) >= 0)
				s.setCharAt(l, sem.charAt(com.indexOf(s.charAt(l))));
		return s.toString();
	}
}
