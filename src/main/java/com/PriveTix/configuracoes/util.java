/*
 * Holds one user's display name and whether its radio button is checked.
 */
package com.PriveTix.configuracoes;

public class util {

    public String title;
    public boolean check;

    public util(){
        super();
    }

    public util(String nome, boolean p_check) {
        super();
        this.title = nome;
        this.check = p_check;
    }

}
