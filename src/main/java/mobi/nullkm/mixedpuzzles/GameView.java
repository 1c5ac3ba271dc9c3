/*
 * Lets a layout create the engine's GLView; the cast requires the view to be inflated inside a
 * BaseActivity and throws ClassCastException otherwise.
 */
package mobi.nullkm.mixedpuzzles;

import android.content.Context;
import android.util.AttributeSet;

import app.engine.BaseActivity;
import mobi.teldebex.gamelib.GLView;

/**
 * The GL view that the layout inflates: the inflater calls a (Context, AttributeSet) constructor,
 * and the context is the activity.
 */
public class GameView extends GLView {
    public GameView(Context context, AttributeSet attrs) {
        super((BaseActivity) context, attrs);
    }
}
