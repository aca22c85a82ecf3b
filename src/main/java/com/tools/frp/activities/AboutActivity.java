/*
 * Shows the about screen, with a toolbar whose navigation button acts as back; aboutFrp opens an
 * external wiki page through an ACTION_VIEW intent.
 */
package com.tools.frp.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tools.frp.R;

public class AboutActivity extends AppCompatActivity {
    /**
     * Takes a View parameter so that a layout onClick attribute can call it.
     */
    public void aboutFrp(View view){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/frp/wiki/Frpc-For-Android-And-iOS")));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Routes the toolbar's up button to the same path as the system back key.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        TextView frpVersion = findViewById(R.id.frp_version);
    }
}
