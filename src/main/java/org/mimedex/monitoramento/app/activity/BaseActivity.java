package org.mimedex.monitoramento.app.activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.mimedex.monitoramento.app.R;

/**
 * Base of the screens with their own toolbar; the subclass sets its layout, which holds a Toolbar
 * with id toolbar, before calling super.onCreate.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Looks the toolbar up on each call; null if the layout has none or is not set yet.
     */
    public Toolbar getToolbar() {
        return findViewById(R.id.toolbar);
    }
}
