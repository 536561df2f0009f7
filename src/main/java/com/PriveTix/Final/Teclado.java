package com.PriveTix.Final;

import android.app.Activity;
import android.os.Bundle;

// Placeholder until issue 5 writes this screen.
public class Teclado extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        finish();
    }
}
