/*
 * Image view that keeps itself square by measuring both sides from the height constraint it is
 * given. Its constructors pass straight through to the base image view.
 */
package care.shp.common.customview;

import android.content.Context;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;

public class SquareImageView extends AppCompatImageView {
	public SquareImageView(Context context) {
		super(context);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height spec is passed for both arguments, so the measured width follows the height.
		super.onMeasure(heightMeasureSpec, heightMeasureSpec);
	}
}
