package com.PriveTix.configuracoes;

import android.app.Activity;
import android.os.Bundle;

// Placeholder until issue 8 writes this screen.
public class configDicionario extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        finish();
    }
}
