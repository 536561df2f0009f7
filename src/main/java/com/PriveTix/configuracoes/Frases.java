/*
 * Holds one list row's displayed text, the title both adapters read.
 */
package com.PriveTix.configuracoes;

public class Frases {
	public String title;
    
    public Frases(){}
 
    public Frases(String nome){
    	this.title=nome;
    	
    }
   
}
