package com.PriveTix.Final;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.view.KeyEvent;
import android.os.Environment;

import com.Magickey.PriveTix.R;
import com.PriveTix.Arranque;
import com.PriveTix.PriveTix;
import com.PriveTix.Utilizador;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

// Photos, videos and the cameras, each screen started as its caller starts it.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Midia.Objectiva.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest
{
	@Before
	public void arrancar() throws Exception
	{
		Arranque.iniciar();
		Midia.instalar();
	}

	static Intent intent(Class<?> c)
	{
		return new Intent(RuntimeEnvironment.getApplication(), c);
	}

	static String s(int id)
	{
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static void camaras(int... lados)
	{
		ShadowCamera.clearCameraInfo();
		for (int i = 0; i < lados.length; i++)
		{
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = lados[i];
			ShadowCamera.addCameraInfo(i, info);
		}
	}

	// Galeria lists one tile per folder (the own photos by their label, the app's other folders
	// hidden), six to a page; seguinte turns the page and a folder opens Fotos on it.
	@Test
	public void galeriaMostraAsPastasPorPaginasEAbreUma() throws Exception
	{
		for (int i = 1; i <= 6; i++) Midia.por("Pictures/P" + i + "/a.jpg", "image/jpeg");
		Midia.por("MagicContact/Fotos/a.jpg", "image/jpeg");
		Midia.por("MagicContact/Outra/a.jpg", "image/jpeg");
		Galeria g = Arranque.abrir(Galeria.class, intent(Galeria.class));
		Midia.esperar(300);
		assertNotNull(Midia.texto(g.getWindow().getDecorView(), s(R.string.fotos_contact)));
		assertNull(Midia.texto(g.getWindow().getDecorView(), "Outra"));
		assertNull(Midia.texto(g.getWindow().getDecorView(), "P1"));
		Midia.tocar(g, s(R.string.seguinte));
		assertNull(Midia.texto(g.getWindow().getDecorView(), "P6"));
		Midia.tocar(g, "P1");
		Intent i = Midia.seguinte(g);
		assertEquals(Fotos.class.getName(), i.getComponent().getClassName());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Pictures/P1").getPath(), i.getStringExtra("caminho"));
		assertEquals("P1", i.getStringExtra("nome"));
	}

	// A click grid of one row of two cells: each tap keeps the tiles under the half tapped, shown
	// larger, until one is left. Here: seguinte of the first page, then P2 of the second page.
	static Intent segundaPaginaComGrelhaDeDuas(Class<? extends android.app.Activity> c) throws Exception
	{
		Utilizador u = Ecra.utilizador();
		u.linhas = 1;
		u.colunas = 2;
		android.app.Activity g = Arranque.abrir(c, intent(c));
		Midia.esperar(300);
		for (int i = 0; i < 3; i++) Midia.tocar(g, s(R.string.seguinte));
		Midia.tocar(g, "P2"); // anterior and P2 are left
		Midia.tocar(g, "P2");
		return Midia.seguinte(g);
	}

	// Galeria with a click grid smaller than its tiles: on the second page the folder picked is
	// the one opened.
	@Test
	public void galeriaComGrelhaDeDuasAbreAPastaDaSegundaPagina() throws Exception
	{
		for (int i = 1; i <= 7; i++) Midia.por("Pictures/P" + i + "/a.jpg", "image/jpeg");
		Intent i = segundaPaginaComGrelhaDeDuas(Galeria.class);
		assertEquals(Fotos.class.getName(), i.getComponent().getClassName());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Pictures/P2").getPath(), i.getStringExtra("caminho"));
	}

	// Fotos shows the folder's photos newest first: seguinte and anterior wrap, the slideshow
	// moves on after 5 s untouched, eliminar asks (a tap on the photo does not answer) and sim
	// deletes; with none left it goes to Galeria.
	@Test
	public void fotosPassaApresentaEElimina() throws Exception
	{
		File a = Midia.por("Pictures/Praia/a.jpg", "image/jpeg");
		File b = Midia.por("Pictures/Praia/b.jpg", "image/jpeg");
		Midia.por("DCIM/c.jpg", "image/jpeg");
		Intent i = intent(Fotos.class);
		i.putExtra("caminho", b.getParent());
		i.putExtra("nome", "Praia");
		Fotos f = Arranque.abrir(Fotos.class, i);
		Midia.esperar(300);
		assertEquals(2, f.gallery.getCount());
		Midia.tocar(f, s(R.string.anterior));
		assertEquals(1, f.gallery.getSelectedItemPosition());
		Midia.tocar(f, s(R.string.seguinte));
		assertEquals(0, f.gallery.getSelectedItemPosition());
		f.ultimoclique.add(java.util.Calendar.SECOND, -6);
		Midia.esperar(5000);
		assertEquals(1, f.gallery.getSelectedItemPosition());
		Midia.tocar(f, s(R.string.eliminar));
		assertNotNull(Midia.texto(f.getWindow().getDecorView(), s(R.string.preg_del_foto)));
		Midia.tocar(f, f.imagemactual); // the photo is no answer
		assertTrue(a.exists());
		Midia.tocar(f, s(R.string.sim));
		assertFalse(a.exists());
		assertTrue(b.exists());
		assertEquals(1, f.gallery.getCount());
		Midia.tocar(f, s(R.string.eliminar));
		Midia.tocar(f, s(R.string.sim));
		assertFalse(b.exists());
		assertEquals(Galeria.class.getName(), Midia.seguinte(f).getComponent().getClassName());
	}

	// Camara starts on the front camera; tirar foto saves a JPEG in MagicContact/Fotos and has it
	// indexed; with two cameras the third key switches to the back one.
	@Test
	public void camaraTiraFotoETrocaDeCamara() throws Exception
	{
		camaras(Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT);
		Camara c = Arranque.abrir(Camara.class, intent(Camara.class));
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		Midia.tocar(c, s(R.string.tirar_foto));
		File[] fotos = new File(Environment.getExternalStorageDirectory(), "MagicContact/Fotos").listFiles();
		assertEquals(1, fotos.length);
		assertTrue(fotos[0].getName().endsWith(".jpg") && fotos[0].length() > 0);
		assertEquals(android.net.Uri.fromFile(fotos[0]), shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getData());
		Midia.esperar(600);
		Midia.tocar(c, s(R.string.cam_tras));
		Midia.esperar(600);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertNotNull(Midia.texto(c.getWindow().getDecorView(), s(R.string.cam_frente)));
	}

	// With one camera there is no switch: the third key opens the own photos in Fotos. Back goes to
	// the menu without closing the app.
	@Test
	public void camaraComUmaCamaraAbreAsMinhasFotos() throws Exception
	{
		camaras(Camera.CameraInfo.CAMERA_FACING_BACK);
		File minha = Midia.por("MagicContact/Fotos/1.jpg", "image/jpeg");
		Camara c = Arranque.abrir(Camara.class, intent(Camara.class));
		Midia.tocar(c, s(R.string.fotos_contact));
		Intent i = Midia.seguinte(c);
		assertEquals(Fotos.class.getName(), i.getComponent().getClassName());
		assertEquals(minha.getParent(), i.getStringExtra("caminho"));
		ActivityController<Camara> k = Robolectric.buildActivity(Camara.class, intent(Camara.class)).setup();
		k.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		k.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		k.pause();
		assertFalse(PriveTix.fechar);
		assertEquals(Menuinicial.class.getName(), Midia.seguinte(k.get()).getComponent().getClassName());
	}

	// GaleriaVideo lists the video folders after inicio and filmar, the own videos by their label;
	// the folder in the last slot of a single page opens Videos like the others.
	@Test
	public void galeriaVideoAbreAPastaNoUltimoLugar() throws Exception
	{
		File minha = Midia.por("MagicContact/Videos/1.mp4", "video/mp4");
		for (int i = 1; i <= 5; i++) Midia.por("Movies/V" + i + "/a.mp4", "video/mp4");
		Midia.por("Pictures/P/a.jpg", "image/jpeg");
		GaleriaVideo g = Arranque.abrir(GaleriaVideo.class, intent(GaleriaVideo.class));
		Midia.esperar(300);
		assertNull(Midia.texto(g.getWindow().getDecorView(), "P"));
		Midia.tocar(g, s(R.string.videos_contact));
		Intent i = Midia.seguinte(g);
		assertEquals(Videos.class.getName(), i.getComponent().getClassName());
		assertEquals(minha.getParent(), i.getStringExtra("caminho"));
	}

	// GaleriaVideo likewise: on the second page the folder picked with a grid of two is opened.
	@Test
	public void galeriaVideoComGrelhaDeDuasAbreAPastaDaSegundaPagina() throws Exception
	{
		for (int i = 1; i <= 7; i++) Midia.por("Movies/P" + i + "/a.mp4", "video/mp4");
		Intent i = segundaPaginaComGrelhaDeDuas(GaleriaVideo.class);
		assertEquals(Videos.class.getName(), i.getComponent().getClassName());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Movies/P2").getPath(), i.getStringExtra("caminho"));
	}

	// A call comes in while GaleriaVideo is shown (it stays open); back from the call, the
	// loader hands it its list again and the folders are still shown.
	@Test
	public void galeriaVideoDepoisDeUmaChamadaMostraAsPastas() throws Exception
	{
		Midia.por("Movies/Ferias/a.mp4", "video/mp4");
		ActivityController<GaleriaVideo> k = Midia.ecra(GaleriaVideo.class, intent(GaleriaVideo.class));
		Midia.esperar(300);
		PriveTix.chamada = true; // the phone rings
		k.pause().stop();
		PriveTix.chamada = false;
		k.restart().start().resume();
		k.windowFocusChanged(true);
		Midia.esperar(300);
		assertNotNull(Midia.texto(k.get().getWindow().getDecorView(), "Ferias"));
	}

	// Videos shows the newest video's length; a tap on it plays it and the fourth key becomes
	// parar, which stops it; seguinte moves on; eliminar asks (a tap on the video does not answer)
	// and sim deletes the video shown.
	@Test
	public void videosTocaParaPassaEElimina() throws Exception
	{
		File a = Midia.por("Movies/Ferias/a.mp4", "video/mp4");
		File b = Midia.por("Movies/Ferias/b.mp4", "video/mp4");
		Intent i = intent(Videos.class);
		i.putExtra("caminho", a.getParent());
		i.putExtra("nome", "Ferias");
		Videos v = Arranque.abrir(Videos.class, i);
		Midia.esperar(300);
		assertNotNull(Midia.texto(v.getWindow().getDecorView(), "0:01:05"));
		Midia.tocar(v, v.clickvideo);
		assertTrue(v.videoactual.isPlaying());
		assertEquals(b.getPath(), shadowOf(v.videoactual).getVideoPath());
		Midia.tocar(v, s(R.string.stop));
		assertFalse(v.videoactual.isPlaying());
		Midia.tocar(v, s(R.string.seguinte));
		assertEquals(1, v.gallery.getSelectedItemPosition());
		assertEquals(a.getPath(), shadowOf(v.videoactual).getVideoPath());
		Midia.tocar(v, s(R.string.eliminar));
		Midia.tocar(v, v.clickvideo); // the video is no answer
		assertTrue(a.exists());
		Midia.tocar(v, s(R.string.sim));
		assertFalse(a.exists());
		assertTrue(b.exists());
		assertEquals(1, v.gallery.getCount());
	}

	// the phone gives CamaraVideo its preview surface
	static void superficie(CamaraVideo c)
	{
		for (android.view.SurfaceHolder.Callback cb : shadowOf(c.mSurfaceView).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(c.mHolder);
	}

	static void perfis()
	{
		for (int q : new int[] { CamcorderProfile.QUALITY_LOW, CamcorderProfile.QUALITY_HIGH })
			ShadowCamcorderProfile.addProfile(0, q, ShadowCamcorderProfile.createProfile(10, q, 2, 2, 1000000, 30, 320, 240, 3, 64000, 8000, 1));
	}

	// CamaraVideo: filmar starts the recorder and becomes parar; parar stops it and keeps the file
	// it wrote in MagicContact/Videos, indexed.
	@Test
	public void camaraVideoFilmaEPara() throws Exception
	{
		camaras(Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT);
		perfis();
		CamaraVideo c = Arranque.abrir(CamaraVideo.class, intent(CamaraVideo.class));
		superficie(c);
		Midia.tocar(c, s(R.string.filmar));
		assertNotNull(Midia.texto(c.getWindow().getDecorView(), s(R.string.stop)));
		File filme = c.pictureFile;
		assertEquals(new File(Environment.getExternalStorageDirectory(), "MagicContact/Videos"), filme.getParentFile());
		java.nio.file.Files.write(filme.toPath(), new byte[] { 1, 2, 3 }); // what the recorder wrote
		Thread.sleep(1000); // filming; the next file is named by the second
		Midia.tocar(c, s(R.string.stop));
		Midia.esperar(600);
		superficie(c);
		assertTrue(filme.exists());
		assertEquals(android.net.Uri.fromFile(filme), shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getData());
		assertNotNull(Midia.texto(c.getWindow().getDecorView(), s(R.string.filmar)));
	}

	// With one camera the third key opens the own videos; Back goes to the menu without closing
	// the app.
	@Test
	public void camaraVideoComUmaCamaraAbreOsMeusVideos() throws Exception
	{
		camaras(Camera.CameraInfo.CAMERA_FACING_BACK);
		perfis();
		File meu = Midia.por("MagicContact/Videos/1.mp4", "video/mp4");
		CamaraVideo c = Arranque.abrir(CamaraVideo.class, intent(CamaraVideo.class));
		superficie(c);
		Midia.tocar(c, s(R.string.videos_contact));
		Intent i = Midia.seguinte(c);
		assertEquals(Videos.class.getName(), i.getComponent().getClassName());
		assertEquals(meu.getParent(), i.getStringExtra("caminho"));
		ActivityController<CamaraVideo> k = Robolectric.buildActivity(CamaraVideo.class, intent(CamaraVideo.class)).setup();
		k.windowFocusChanged(true);
		c = k.get();
		c.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		k.pause();
		assertFalse(PriveTix.fechar);
		PriveTix.fechar = false;
		assertEquals(Menuinicial.class.getName(), Midia.seguinte(c).getComponent().getClassName());
	}
}
