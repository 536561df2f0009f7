package com.PriveTix.escritasimbolos;

import android.widget.LinearLayout;

/**
 * One tile of the symbol-writing strip: its view, the strip line it is on, its width and the
 * text spoken for it.
 */
public class Teclaescrita {
	
	public LinearLayout lltecla;
	public int linha;
	public int comp;
	public String texto;
	
	public Teclaescrita(LinearLayout lltecla,int linha,int comp,String texto)	{
		this.lltecla=lltecla;
		this.linha=linha;
		this.comp=comp;
		this.texto=texto;
	}
}
