package com.PriveTix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.PriveTix.comando.Comando;
import com.PriveTix.configuracoes.Configuracoes;
import com.PriveTix.configuracoes.Configutil;
import com.PriveTix.escritasimbolos.TabelasComu;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

// Test support: starts the launcher as the host does (permissions granted, loading thread let finish)
// and returns the screen it opens.
public class Arranque
{
    public static PriveTix priveTix;

    public static Intent iniciar() throws Exception
    {
        carregar();
        return seguir();
    }

    // the permission answer given: the loading thread goes on and starts its screen, returned
    public static Intent seguir() throws Exception
    {
        priveTix.onRequestPermissionsResult(1, new String[0], new int[0]);
        Intent aberto = null;
        for (int i = 0; i < 300 && aberto == null; i++)
        {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            aberto = shadowOf(priveTix).getNextStartedActivity();
            if (aberto != null && aberto.getComponent() == null) aberto = null; // the permission request
        }
        // the permission request is still there when the loading thread started the screen first
        while (shadowOf(priveTix).getNextStartedActivity() != null) ;
        return aberto;
    }

    // the launcher created and shown on fresh storage; its loading thread waits for the permission answer
    public static ActivityController<PriveTix> carregar() throws Exception
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.SEND_SMS,
                Manifest.permission.READ_SMS, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.ACCESS_NETWORK_STATE);
        novoArmazenamento();
        PriveTix.iniciou = false;
        PriveTix.fechar = false;
        PriveTix.saiu = false;
        PriveTix.configuracoes = false;
        PriveTix.numerodecont = 0;
        PriveTix.utilizadores.clear();
        ActivityController<PriveTix> controlador = Robolectric.buildActivity(PriveTix.class).create().start().resume();
        priveTix = controlador.get();
        return controlador;
    }

    // The app keeps its folders in statics set when each class loads; each test has new external storage.
    public static void novoArmazenamento() throws ReflectiveOperationException
    {
        String raiz = Environment.getExternalStorageDirectory().getAbsolutePath();
        for (Class<?> c : new Class<?>[]{Comando.class, TabelasComu.class, Importar.class, ImportarComando.class,
                ImportarTeclado.class, Importarperfil.class, Configutil.class, Configuracoes.class})
            for (Field f : c.getDeclaredFields())
            {
                if (!Modifier.isStatic(f.getModifiers()) || f.getType() != File.class) continue;
                f.setAccessible(true);
                File antigo = (File) f.get(null);
                int i = antigo == null ? -1 : antigo.getPath().indexOf("/MagicContact");
                if (i >= 0) f.set(null, new File(raiz + antigo.getPath().substring(i)));
            }
    }

    // the screen the intent names, started as the app starts it, laid out and given the focus
    public static <T extends Activity> T abrir(Class<T> classe, Intent intent)
    {
        ActivityController<T> controlador = Robolectric.buildActivity(classe, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        controlador.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        return controlador.get();
    }
}
