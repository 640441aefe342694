/*
 * Draws one stored Path in one of seven stroke styles, chosen by the mode given at construction.
 * The Path and Paint are held by reference, not copied. Modes 2 and 4 to 7 set a mask filter, a
 * path effect or a stroke width on that Paint and leave it set after draw. Mode 3 draws with two
 * internal paints instead, and any other mode draws nothing.
 */
package com.selnoria.heartphotoframe;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;

public final class StrokeStyler {

    Paint glowPaint = new Paint();
    Paint shadowPaint = new Paint();
    private Path path;
    private Paint paint;
    float savedWidth;
    /**
     * Dash and gap lengths are twice DrawOnScreenActivity2.brushSize, read when this styler is
     * created; later changes to the brush size do not reach it.
     */
    DashPathEffect dashEffect = new DashPathEffect(new float[] { DrawOnScreenActivity2.brushSize*2,
            DrawOnScreenActivity2.brushSize*2, 20}, 0);
    private int mode;

    BlurMaskFilter blurSmall = new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL);


    BlurMaskFilter blurOuter = new BlurMaskFilter(10, BlurMaskFilter.Blur.OUTER);

    BlurMaskFilter blurSolid = new BlurMaskFilter(10, BlurMaskFilter.Blur.SOLID);

    BlurMaskFilter blurLarge = new BlurMaskFilter(25, BlurMaskFilter.Blur.NORMAL);
    EmbossMaskFilter embossFilter = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0, 0, 10);

    public StrokeStyler(Path p, Paint pnt, int mod) {
        this.path = p;
        this.paint = pnt;
        this.mode = mod;

    }
    /**
     * Logs the mode on each call; the switch then picks the style.
     */
    protected final void draw(Canvas canvas) {
        Log.i("draw", "draw paths using ondraw");
        System.out.println("Selected value entered is : " + mode);

        switch(mode){
            case 1:
                canvas.drawPath(this.path, this.paint);
                break;
            case 2:
                this.paint.setMaskFilter(blurSolid);
                canvas.drawPath(this.path, this.paint);
                break;
            case 3:
                glowPaint.setAntiAlias(true);
                glowPaint.setDither(true);
                glowPaint.setColor(Color.WHITE);
                glowPaint.setStrokeWidth(4);

                glowPaint.setStyle(Paint.Style.STROKE);
                glowPaint.setStrokeJoin(Paint.Join.ROUND);
                glowPaint.setStrokeCap(Paint.Cap.ROUND);

                // Copies the glow settings, then swaps in the caller's colour and width with a 10
                // px normal blur, giving a soft coloured halo; the 4 px white stroke drawn over it
                // forms the bright core.
                shadowPaint.set(glowPaint);
                shadowPaint.setColor(this.paint.getColor());
                shadowPaint.setStrokeWidth(this.paint.getStrokeWidth());
                shadowPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));

                canvas.drawPath(path, shadowPaint);

                canvas.drawPath(path, glowPaint);
                break;
            case 4:
                this.paint.setPathEffect(dashEffect);
                canvas.drawPath(this.path, this.paint);
                break;
            case 5:
                this.paint.setMaskFilter(blurLarge);
                // Widths under 20 become exactly 20: for a width of 8, savedWidth is 8, then (20 +
                // 8) - 8 = 20. Widths of 20 or more are kept.
                if (this.paint.getStrokeWidth() <20){
                    savedWidth = this.paint.getStrokeWidth();
                    savedWidth = (20+ this.paint.getStrokeWidth()) - savedWidth;
                }
                else
                    savedWidth = this.paint.getStrokeWidth();

                // The raised width is written back into the shared Paint, so it remains for later
                // draws with that Paint.
                this.paint.setStrokeWidth(savedWidth);
                canvas.drawPath(this.path, this.paint);
                break;
            case 6:
                this.paint.setMaskFilter(blurSmall);
                // Same rule with a floor of 12: a width of 5 gives (12 + 5) - 5 = 12.
                if (this.paint.getStrokeWidth() <12){
                    savedWidth = this.paint.getStrokeWidth();
                    savedWidth = (12+ this.paint.getStrokeWidth()) - savedWidth;
                }
                else
                    savedWidth = this.paint.getStrokeWidth();

                this.paint.setStrokeWidth(savedWidth);
                canvas.drawPath(this.path, this.paint);
                break;
            case 7:
                this.paint.setMaskFilter(blurOuter);
                canvas.drawPath(this.path, this.paint);
                break;
            // Any mode outside 1 to 7 draws nothing.
            default:
                break;
        }
    }
}
