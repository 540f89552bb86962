package com.LorlaRel.VideoEditor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

/**
 * Hosts one support Fragment: the intent's action is the fragment's class name and the intent's
 * extras become its arguments.
 */
public class SubActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub);
        // On a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, getIntent().getAction(), getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    public void launchSubActivity(String className, Bundle args) {
        Intent intent = new Intent(this, SubActivity.class);
        intent.setAction(className);
        // SettingsFrag is opened with no arguments.
        if (args != null)
            intent.putExtras(args);
        startActivity(intent);
    }
}
