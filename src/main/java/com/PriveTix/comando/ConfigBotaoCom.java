package com.PriveTix.comando;

import android.app.Activity;
import android.os.Bundle;

// Placeholder until issue 7 writes this screen.
public class ConfigBotaoCom extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        finish();
    }
}
