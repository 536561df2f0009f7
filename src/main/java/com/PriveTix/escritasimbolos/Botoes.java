/*
 * Data object for one button, with all its texts, colours, URIs, flags and numbers held in public
 * fields. The constructor copies its sixteen arguments into the matching fields and sets two more
 * fields by itself. The getter and setter pairs below cover only Textovisivel, Textosaida,
 * Corfundo, Corletra, Tiposintese, Link and Imagem. Code can also read and write every field
 * directly.
 */
package com.PriveTix.escritasimbolos;

import android.net.Uri;

import java.util.ArrayList;

public class Botoes {
	
	public String Textovisivel;
	public String Textosaida;
	public int Corfundo;
	public int Corletra;
	public int Tiposintese;
	public String Link;
	public Uri Imagem;
	public int percentagem;
	public Uri audio;
    public boolean fechar;
    public String Linkurl;
    public boolean escritasimbolos;
    public int tipoescrita;
    public boolean activo;
    public int percredondo;
    public int numlinktabelas;
    public ArrayList<String> linktabelas;
    public int tamanho;
	
	public Botoes(String txtvisivel,String txtsaida,int cfundo,int cLetra,
			int tiposintese,int perc,String link,Uri imagem,Uri som,boolean fecha,
            String p_Linkurl,int p_tipoescrita,boolean p_activo,int p_percredondo,int p_numlink,int p_tamanho) {
		this.Textovisivel = txtvisivel;
		this.Textosaida = txtsaida;
		this.Corfundo = cfundo;
		this.Corletra = cLetra;
		this.Tiposintese = tiposintese;
		this.Link = link;
		this.Imagem =  imagem;
		this.percentagem = perc;
        this.audio = som;
        this.fechar = fecha;
        this.Linkurl=p_Linkurl;
        // escritasimbolos is not a parameter, so every button built here starts with it set to
        // true.
        this.escritasimbolos=true;
        this.tipoescrita=p_tipoescrita;
        this.activo = p_activo;
        this.percredondo = p_percredondo;
        this.numlinktabelas = p_numlink;
        // linktabelas always starts empty, whatever count p_numlink passes in, so numlinktabelas
        // and the list size can differ.
        this.linktabelas = new ArrayList<>();
        this.tamanho = p_tamanho;
	}

	
	public void settextovisivel(String texto){
		Textovisivel = texto;
	}
	
	public String gettextovisivel(){
		return Textovisivel;
	}
	
	public void settextosaida(String texto){
		Textosaida=texto;
	}
	public String gettextosaida(){
		return Textosaida;
	}
	public void setColorFundo(int cor){
		Corfundo=cor;
	}
	public int getColorFundo(){
		return Corfundo;
	}
	public void setColorLetra(int cor){
		Corletra=cor;
	}
	public int getColorLetra(){
		return Corletra;
	}
	public void setTipoSintese(int tipo){
		Tiposintese=tipo;
	}
	public int getTipoSintese(){
		return Tiposintese;
	}
	public void setlink(String link){
		Link=link;
	}
	public String getlink(){
		return Link;
	}
	public void setImage(Uri imagem){
		Imagem=imagem;
	}
	public Uri getImage(){
		return Imagem;
	}
	
}
