package com.PriveTix.Final;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.PriveTix.PriveTix;
import com.PriveTix.Utilizador;
import com.PriveTix.areaclik;

import java.time.Duration;

// Test support for the phone screens: the user they run for, and touching what the user touches.
public class Ecra
{
	// the current user, set to direct touch (a 2x4 grid: one cell per key) with nothing that dims or waits
	public static Utilizador utilizador()
	{
		Utilizador u = PriveTix.utilizadores.get(PriveTix.idutilizador);
		u.zonas = true;
		u.numarea = 0;
		u.linhas = 2;
		u.colunas = 4;
		u.tempodesliga = 600000;
		u.addcontact = true;
		u.feedback = false;
		u.feedbackvar = false;
		u.cliqueParaComecarVar = false;
		PriveTix.varrimento = false;
		return u;
	}

	// the key the screen laid out with this id for direct touch
	public static void tocar(Activity a, int id)
	{
		View b = procurar(a.getWindow().getDecorView(), id);
		b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	// types the number on Teclado123's keys and presses OK
	public static void marcar(Teclado123 teclado, String numero)
	{
		for (char c : (numero + "@").toCharArray())
			for (int i = 0; i < PriveTix.tecladonumerico.get(0).teclas.size(); i++)
				if (PriveTix.tecladonumerico.get(0).teclas.get(i).funcao.equals(c == '@' ? "@@@ok" : "" + c))
					tocar(teclado, i);
	}

	static View procurar(View v, int id)
	{
		if (v.getId() == id && v.hasOnClickListeners()) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				View b = procurar(((ViewGroup) v).getChildAt(i), id);
				if (b != null) return b;
			}
		return null;
	}

	// The area sweep as the user runs it on the overlay btarea: a release at (fx, fy) of the screen
	// puts the box there and sweeps it across, a second release stops that sweep and starts the
	// one-second wait, and a release during the wait picks the point it stopped at (5 px lower).
	public static void varrer(Activity a, View btarea, float fx, float fy)
	{
		areaclik.fazerx = areaclik.fazery = areaclik.espera = false;
		View ecra = a.getWindow().getDecorView();
		for (int i = 0; i < 3; i++)
		{
			MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, fx * ecra.getWidth(), fy * ecra.getHeight(), 0);
			btarea.dispatchTouchEvent(e);
			if (i == 0) esperar(200);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void esperar(int ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
