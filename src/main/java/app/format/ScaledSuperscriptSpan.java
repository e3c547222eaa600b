/*
 * A superscript span that raises text by the font's ascent divided by shiftDivisor, applied alike
 * when measuring and drawing. Ascent is negative, so with an ascent of -30 and a divisor of 2 the
 * baselineShift drops by 15 and the text moves up. writeToParcel stores only shiftDivisor.
 */
package app.format;

import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.SuperscriptSpan;

import kotlin.jvm.internal.Intrinsics;

public final class ScaledSuperscriptSpan extends SuperscriptSpan {
    public final int shiftDivisor;

    public ScaledSuperscriptSpan(int i) {
        this.shiftDivisor = i;
    }


    @Override
    public final void updateMeasureState(TextPaint tp) {
        Intrinsics.checkNotNullParameter(tp, "tp");
        tp.baselineShift += (int) (tp.ascent() / (float)this.shiftDivisor);
    }


    @Override
    public final void updateDrawState(TextPaint tp) {
        Intrinsics.checkNotNullParameter(tp, "tp");
        tp.baselineShift += (int) (tp.ascent() / (float)this.shiftDivisor);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkNotNullParameter(parcel, "dest");
        parcel.writeInt(this.shiftDivisor);
    }

}
