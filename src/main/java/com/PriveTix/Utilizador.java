/*
 * Holds one user's settings with their defaults as public fields. Most defaults are given twice,
 * once in the field initializers and again in the constructor with the same values, but
 * tempodesliga gets 280000 only there. Fixed 30-slot arrays store phrases, favourites and numbers,
 * each with a count field giving how many leading slots are in use. The weight arrays pair with
 * their text arrays by index.
 */
package com.PriveTix;

import java.util.ArrayList;

public class Utilizador
{
	/**
	 * nome do utilizador
	 */
	public String nome="Utilizador";
	/**
	 * Twenty flags read by position; only indices 0, 4, 5, 6, 8 and 9 start true.
	 */
	public boolean[] opcao = {true,false,false,false,true,true,true,false,true,true,false,false,false,false,false,false,false,false,false,false};
	public boolean zonas = true;
	public int tempvarr=1000;
	public int perc=50;
	public int numsugest=3;
	public String ultimo = "base";
	/**
	 * Unfilled slots stay null and their weights 0, so readers must stop at numfrases rather than
	 * at the array length of 30.
	 */
	public String[] frases = new String[30];
	public int[] frasespeso = new int[30];
	public String[] favoritos = new String[30];
	public int[] favoritospeso = new int[30];
	public ArrayList<String> listmens = new ArrayList<String>();
	public int numfavoritos;
	public int numfrases;
	public String[] numerosos = new String[30];
	public int numnumerosos = 0;
	public String[] nomesos = new String[30];
	public int tempo1;
	public int velo1;
	public int linhas=4;
	public int colunas=4;
	public ArrayList<Conrapid> teclasrapid = new ArrayList<Conrapid>();
	public int tamanhotexto = 20;
	public int nummensagens = 10;
	public int tipoteclado = 0;
	public int raio = 0;
	public boolean editavel = true;
	public boolean altavoz = false;
	public int percteclado = 50;
	public int tamtextoteclado = 20;
	public String nometeclado = "teclado";
	public int tempodesliga;
	public boolean feedback = false;
	public boolean addcontact = false;
	public int tipotitulotabela = 2;
	public boolean acessoconfig = true;
	public String ipbox = "";
	public int tipotitulocomando = 2;
	public String ultimocomando = "base";
	public boolean editavelcomando = true;
	public boolean slideshow = true;
	public boolean initop = true;
	public boolean feedbackvar = false;
	public int numarea = 0;
	public boolean aprendepalavras = true;
	public boolean lesimbolosnoclique = true;
	public boolean cliqueParaComecarVar = false;
	public int tipotitulo=2;
	public int tempolinhascolunas = 50;
	
	public Utilizador()
	{
		// Entries and weights pair by index, in the ascending order that the favourites' binary
		// search assumes, and numfavoritos is set to 3 to match the filled slots.
		favoritos[0] = "app.example";
		favoritos[1] = "partner.example";
		favoritos[2] = "www.project.example/home.html";
		favoritospeso[0] = 30;
		favoritospeso[1] = 10;
		favoritospeso[2] = 20;
		numfavoritos = 3;
		numfrases = 0;
		numnumerosos = 0;
		 tempo1 = 0;
		 velo1 = 0;
		 linhas=4;
		 colunas=4;
		 // Replaces the list made by the field initializer with a new empty one.
		 teclasrapid = new ArrayList<Conrapid>();
		 tamanhotexto = 20;
		 nummensagens = 10;
		 tipoteclado = 0;
		 raio = 0;
		 editavel = true;
		 altavoz = false;
		 percteclado = 50;
		 tamtextoteclado = 20;
		 nometeclado = "teclado";
		 // This is the only place tempodesliga is set; with no initializer, it would otherwise
		 // stay 0.
		 tempodesliga = 280000;
		 feedback = false;
		 feedbackvar = false;
		 addcontact = false;
		 tipotitulotabela = 2;
		 acessoconfig = true;
		 ipbox = "";
		 tipotitulocomando = 2;
		 ultimocomando = "base";
		 editavelcomando = true;
		 slideshow = true;
		 initop = true;
		 numarea = 0;
		 aprendepalavras = true;
		 lesimbolosnoclique = true;
		 cliqueParaComecarVar = false;
		 tipotitulo = 2;
		 tempolinhascolunas = 50;
	}
	
}
