/*
 * Holds the settings of one button as public fields: its shown and output texts, background and
 * text colours, a link, an image Uri, a percentage, and a few flags and counts.
 * ColorPickerAdapterCom reads Corfundo and Corletra from the current menu's buttons, and
 * ConfigMenuCom rewrites Link when a menu is renamed.
 */
package com.PriveTix.comando;

import android.graphics.Color;
import android.net.Uri;

public class Botaocom {

    public String Textovisivel;
    public String Textosaida;
    public int Corfundo;
    public int Corletra;
    public int Tiposintese;
    public String Link;
    public Uri Imagem;
    public int percentagem;
    public boolean canal;
    public String codigo;
    public boolean espaco;
    public boolean fechar;
    public int repetir;

    /**
     * The parameter order is not the field order: perc comes after tiposintese but before link and
     * imagem.
     */
    public Botaocom(String txtvisivel, String txtsaida, int cfundo,int cLetra, int tiposintese,int perc, String link,Uri imagem,boolean p_canal,String p_codigo,boolean p_espaco,boolean p_fechar,int p_repetir){
        Textovisivel = txtvisivel;
        Textosaida = txtsaida;
        Corfundo = cfundo;
        Corletra = cLetra;
        Tiposintese = tiposintese;
        Link = link;
        Imagem = imagem;
        percentagem = perc;
        canal = p_canal;
        codigo = p_codigo;
        espaco = p_espaco;
        fechar = p_fechar;
        repetir = p_repetir;
    }

    /**
     * A new button defaults to black text on white, percentagem 50, canal and fechar on, repetir
     * 1, and empty strings elsewhere.
     */
    public Botaocom(){
        Textovisivel ="Sair";
        Textosaida="";
        Corfundo = Color.WHITE;
        Corletra = Color.BLACK;
        Tiposintese = 0;
        Link = "";
        Imagem = Uri.parse("");
        percentagem = 50;
        canal = true;
        codigo = "";
        espaco = false;
        fechar = true;
        repetir = 1;
    }
}
