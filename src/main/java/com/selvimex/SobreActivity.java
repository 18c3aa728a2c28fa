/*
 * About screen that appends the installed package's versionName to the version label's text from
 * the layout; if the package lookup fails, the label keeps its layout text and the stack trace is
 * printed.
 */
package com.selvimex;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

public class SobreActivity extends AppCompatActivity {

    private TextView labelNome;
    private TextView labelVersao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sobre);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_sobre);
        setSupportActionBar(toolbar);

        this.labelVersao = (TextView) findViewById(R.id.activity_sobre_versao);

        String versao = labelVersao.getText().toString();

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            versao += packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        this.labelVersao.setText(versao);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with nothing inflated leaves the toolbar without any options menu items.
        return true;
    }
}
