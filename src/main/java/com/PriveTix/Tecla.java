/*
 * Plain record for one key: texto, funcao, corfundo and corletra strings plus linha, tamanho and
 * intervalo integers, all public and assigned by the constructor.
 */
package com.PriveTix;

public class Tecla
{
	public String texto;
	public String funcao;
	public String corfundo;
	public String corletra;
	public int linha;
	public int tamanho;
	public int intervalo;

	public Tecla(String p_texto, String p_funcao, String p_corfundo, String p_corletra, int p_linha, int p_tamanho, int p_intervalo)
	{
		texto = p_texto;
		funcao = p_funcao;
		corfundo = p_corfundo;
		corletra = p_corletra;
		linha = p_linha;
		tamanho = p_tamanho;
		intervalo = p_intervalo;
	}
}
