package com.PriveTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.PriveTix.Final.Menuinicial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    // The program's start: prints the screen that opens and the texts on it.
    @Test
    public void startOnEmptyStorageOpensTheMainMenu() throws Exception
    {
        Intent aberto = Arranque.iniciar();
        assertEquals(Menuinicial.class.getName(), aberto.getComponent().getClassName());
        assertEquals(1, PriveTix.utilizadores.size());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "MagicContact/utilizadores.mcbin").exists());
        Menuinicial menu = Arranque.abrir(Menuinicial.class, aberto);
        System.out.println("Screen: " + aberto.getComponent().getClassName());
        imprimir(menu.getWindow().getDecorView());
    }

    static void imprimir(View v)
    {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.isShown())
            System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) imprimir(((ViewGroup) v).getChildAt(i));
    }
}
