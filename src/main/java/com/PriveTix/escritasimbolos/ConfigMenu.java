package com.PriveTix.escritasimbolos;

import android.app.Activity;
import android.os.Bundle;

// Placeholder until issue 6 writes this screen.
public class ConfigMenu extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        finish();
    }
}
