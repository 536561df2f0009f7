/*
 * Holds a menu's Nome, Corfundo and Colunas values and a list of Botaocom buttons that starts
 * empty; AdicionarBotao appends to it and RemoverBotao drops the first equal entry, if there is
 * one.
 */
package com.PriveTix.comando;

import java.util.ArrayList;

public class Menucom {
		
	public String Nome;
	public int Corfundo;
	public int Colunas;
	public ArrayList<Botaocom> botoes;
	
	public Menucom(String p_nome,int p_corfundo,int p_colunas)	{
		this.Nome=p_nome;
		this.Corfundo=p_corfundo;
		this.Colunas=p_colunas;
		botoes=new ArrayList<Botaocom>();
	}
	
	public void setNome(String p_nome){
		this.Nome=p_nome;
	}
	public String getnome(){
		return this.Nome;
	}
	
	public void setcorfundo(int p_corfundo){
		this.Corfundo=p_corfundo;
	}
	public int getcorfundo(){
		return this.Corfundo;
	}
	public void AdicionarBotao(Botaocom botao){
		botoes.add(botao);
	}
	public void RemoverBotao(Botaocom botao){
		botoes.remove(botao);
	}
}
