package mobi.nullkm.mixedpuzzles;

import app.engine.BaseActivity;

/**
 * The launcher activity. BaseActivity does all the work; its onCreate casts to this class.
 */
public class MainActivity extends BaseActivity {
}
