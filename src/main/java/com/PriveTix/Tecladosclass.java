/*
 * Holds a name, a column count, an alignment flag and a Tecla list that starts empty for callers
 * to fill.
 */
package com.PriveTix;

import java.util.ArrayList;

public class Tecladosclass
{
	public String nome;
	public int colunas;
	public ArrayList<Tecla> teclas;
	public boolean alinhamento;
	
	public Tecladosclass(String p_nome, int p_colunas, boolean p_alinhamento)
	{
		nome = p_nome;
		colunas = p_colunas;
		alinhamento = p_alinhamento;
		teclas = new ArrayList<Tecla>();
		
	}
}
