package com.PriveTix.Final;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.StaleDataException;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

// Test support for the media, file and web screens: the phone's media index (authority "media",
// the files the test put on storage, newest first), its camera, sounds and toasts, and a finger
// that taps a key by its label.
public class Midia extends ContentProvider
{
	static final ArrayList<String[]> ficheiros = new ArrayList<String[]>(); // path, mime

	static void instalar()
	{
		ficheiros.clear();
		Robolectric.setupContentProvider(Midia.class, "media");
		// every sound and video plays, 65 s long
		ShadowMediaPlayer.setMediaInfoProvider(d -> new ShadowMediaPlayer.MediaInfo(65000, 0));
	}

	// a file on external storage with some bytes, indexed when mime is given
	static File por(String caminho, String mime) throws Exception
	{
		File f = new File(Environment.getExternalStorageDirectory(), caminho);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(mime != null && mime.startsWith("image") ? jpeg() : new byte[] { 1, 2, 3, 4 });
		out.close();
		if (mime != null) ficheiros.add(0, new String[] { f.getAbsolutePath(), mime });
		return f;
	}

	static byte[] jpeg() throws IOException
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", b);
		return b.toByteArray();
	}

	// the phone's camera: its shot is a real JPEG
	@Implements(Camera.class)
	public static class Objectiva extends ShadowCamera
	{
		@Implementation
		protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg)
		{
			try { jpeg.onPictureTaken(jpeg(), null); } catch (IOException e) { throw new RuntimeException(e); }
		}
	}

	// the phone's text toast (the app targets API 28): a layout holding the text, as makeText gives
	@Implements(Toast.class)
	public static class Aviso extends ShadowToast
	{
		@Implementation
		protected static Toast makeText(Context c, CharSequence texto, int duracao)
		{
			Toast t = new Toast(c);
			LinearLayout l = new LinearLayout(c);
			TextView v = new TextView(c);
			v.setText(texto);
			l.addView(v);
			t.setView(l);
			t.setDuration(duracao);
			t.setText(texto);
			return t;
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projeccao, String sel, String[] args, String ordem)
	{
		String tipo = uri.getPath().contains("/images/") ? "image" : uri.getPath().contains("/video/") ? "video" : "";
		MatrixCursor c = new MatrixCursor(projeccao)
		{
			// as the phone's: once closed it can no longer be read
			@Override
			public boolean onMove(int antes, int depois)
			{
				if (isClosed()) throw new StaleDataException("Attempted to access a cursor after it has been closed.");
				return true;
			}
		};
		int id = 1;
		for (String[] f : ficheiros)
		{
			if (!f[1].startsWith(tipo)) continue;
			Object[] linha = new Object[projeccao.length];
			for (int i = 0; i < projeccao.length; i++)
			{
				String col = projeccao[i];
				linha[i] = col.equals("_data") ? f[0] : col.equals("mime_type") ? f[1] : col.equals("_id") ? id
						: col.equals("media_type") ? (f[1].startsWith("image") ? 1 : 3) : col.equals("title") ? new File(f[0]).getName() : 0;
			}
			c.addRow(linha);
			id++;
		}
		return c;
	}

	@Override public boolean onCreate() { return true; }
	@Override public String getType(Uri uri) { return null; }
	@Override public Uri insert(Uri uri, ContentValues v) { return null; }
	@Override public int delete(Uri uri, String s, String[] a) { return 0; }
	@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

	// runs the main looper (and the loaders' threads) for a while
	static void esperar(int ms) throws InterruptedException
	{
		for (int i = 0; i < ms / 50; i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	// the text shown on the screen with this label (case ignored), or null
	static TextView texto(View v, String rotulo)
	{
		if (v instanceof TextView && v.isShown() && v.getWidth() > 0 && ((TextView) v).getText().toString().trim().equalsIgnoreCase(rotulo))
			return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--)
			{
				TextView t = texto(((ViewGroup) v).getChildAt(i), rotulo);
				if (t != null) return t;
			}
		return null;
	}

	// a finger's tap on the middle of the label
	static void tocar(Activity a, String rotulo)
	{
		TextView t = texto(a.getWindow().getDecorView(), rotulo);
		if (t == null) throw new AssertionError("no key " + rotulo);
		tocar(a, t);
	}

	// a finger's tap on the middle of the view: the screen gives it to whatever lies on top there
	static void tocar(Activity a, View v)
	{
		int[] p = new int[2];
		v.getLocationInWindow(p);
		float x = p[0] + v.getWidth() / 2f, y = p[1] + v.getHeight() / 2f;
		long agora = android.os.SystemClock.uptimeMillis();
		a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(agora, agora, MotionEvent.ACTION_DOWN, x, y, 0));
		a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(agora, agora + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	// the screen started with this intent, laid out and given the window focus, with its controller
	static <T extends Activity> ActivityController<T> ecra(Class<T> c, Intent i)
	{
		ActivityController<T> k = Robolectric.buildActivity(c, i).setup();
		shadowOf(Looper.getMainLooper()).idle();
		k.windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		return k;
	}

	static Intent seguinte(Activity a)
	{
		return shadowOf(a).getNextStartedActivity();
	}
}
