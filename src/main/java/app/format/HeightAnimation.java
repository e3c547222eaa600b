/*
 * Animates a view's layout height, collapsing from targetHeight toward zero in mode 0 and growing
 * from zero toward targetHeight in any other mode. Each frame writes the new height into the
 * view's existing layout params and requests layout. On the final frame, mode 0 hides the view
 * with GONE instead of setting height 0, and the growing mode switches to WRAP_CONTENT so the view
 * sizes to its content.
 */
package app.format;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import kotlin.jvm.internal.Intrinsics;

public final class HeightAnimation extends Animation {
    public final View target;
    public final int targetHeight;
    public final int mode;

    public HeightAnimation(View v, int targetHeight, int mode) {
        super();
        this.mode = mode;
        this.target = v;
        this.targetHeight = targetHeight;
    }


    @Override
    public final void applyTransformation(float interpolatedTime, Transformation t) {
        switch (mode) {
            case 0:
                Intrinsics.checkNotNullParameter(t, "t");
                View view = this.target;
                if (interpolatedTime == 1.0f) {
                    view.setVisibility(View.GONE);
                } else {
                    // The height shrinks linearly: with targetHeight 200 and time 0.25 it is 150.
                    view.getLayoutParams().height = (int)(((float)this.targetHeight) * (1.0F - interpolatedTime));
                    this.target.requestLayout();
                }
                break;
            default:
                Intrinsics.checkNotNullParameter(t, "t");
                View view2 = this.target;
                ViewGroup.LayoutParams params = view2.getLayoutParams();
                int newHeight;
                if (interpolatedTime == 1.0f) {
                    newHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    // The height grows linearly: with targetHeight 200 and time 0.25 it is 50.
                    newHeight = (int)(((float)this.targetHeight) * interpolatedTime);
                }
                params.height = newHeight;
                view2.requestLayout();
        }

    }


    @Override
    public final boolean willChangeBounds() {
        boolean result;
        switch (this.mode) {
            case 0:
            case 1:
                result = true;
                break;
            default:
                result = true;
        }

        return result;
    }
}
