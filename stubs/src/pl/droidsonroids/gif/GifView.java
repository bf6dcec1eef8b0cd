/*
 * Stand-in for pl.droidsonroids.gif.GifView (no such class in the served android-gif-drawable
 * library, and not served by any registry): an ImageView that shows a drawable resource and
 * starts it if it is animatable.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView {

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the drawable resource resId. */
	public void setGif(int resId) {
		setImageResource(resId);
	}

	/** Starts the shown drawable if it is animatable. */
	public void play() {
		Drawable d = getDrawable();
		if (d instanceof Animatable) {
			((Animatable) d).start();
		}
	}
}
