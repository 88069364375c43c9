/*
 * Custom ImageButton that paints its own look in onDraw, chosen by buttonType: 1 draws concentric
 * circles, 2 draws a scaled bitmap with text drawn onto it, 3 draws a raised rounded rectangle
 * with shadow layers, and any other value draws a flat translucent rounded rectangle with a
 * highlight. No custom drawing happens while the background is a BitmapDrawable. onTouchEvent
 * stores the latest touch action and redraws when it changes, and each style reacts to
 * ACTION_MOVE. Insets, corner radii and stroke widths go through DensityUtil's density, and text
 * size goes through spToPx.
 */
package com.syvenia.mdlExtension;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageButton;

import app.ads.BitmapUtils;
import app.ads.ColorPalette;

import app.util.DensityUtil;
import app.util.Logger;

@SuppressLint("AppCompatCustomView")
public class mdlButton extends ImageButton {

    private Context context;
    private String text = "";
    private int textColor = ColorPalette.black;
    private int buttonColor = Color.GRAY;
    /**
     * Takes textColor's initial value when the object is built.
     */
    private int strokeColor = textColor;
    /**
     * In drawRaisedButton this serves both as the base of the inset and as the stroke width of
     * every rectangle drawn.
     */
    private int radius = 0;
    /**
     * Only the value 0 enables the two extra shadow layers in drawRaisedButton, so the default -1
     * leaves them off.
     */
    private int flatShadow = -1;
    /**
     * touchState holds the last MotionEvent action seen. ACTION_MOVE is the one treated as pressed
     * when drawing.
     */
    private int touchState = 0;
    private int buttonType = 0;
    /**
     * Set by setScaledBitmap; drawImage draws nothing while this is null.
     */
    private Bitmap bitmap = null;
    private int textShift = 0;
    /**
     * Stored in sp and converted to pixels at every draw.
     */
    private int textSize = 15;
    private int identificationID = -1;

    public mdlButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // buttonType is still 0 here, so the starting color is gray.
        initButtonColor();
    }

    private void drawImage(Canvas canvas) {
        float scale_factor;
        if (this.bitmap == null) {
            return;
        }
        // A fresh mutable copy is made on every draw, so the tint and text never build up on the
        // stored bitmap.
        Bitmap copy = this.bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (isEnabled()) {
            if (this.touchState == MotionEvent.ACTION_MOVE) {
                scale_factor = 0.95f;
            } else {
                scale_factor = 1.0f;
            }
        } else {
            // When disabled, a faint gray tint is applied and the image is not shrunk.
            copy = BitmapUtils.applyTint(copy, Color.argb(16, 192, 192, 192));
            scale_factor = 1.0f;
        }
        float width = copy.getWidth();
        if (getWidth() < width) {
            width = getWidth();
        }
        float height = copy.getHeight();
        if (getHeight() < height) {
            height = getHeight();
        }
        // Fits the bitmap inside the view without distortion. Example: a 200x100 bitmap in a
        // 150x150 view clamps width to 150, giving ratios 0.75 and 1.0. The smaller ratio wins, so
        // the height becomes 75 and the image is drawn at 150x75.
        float widthRatio = width / copy.getWidth();
        float heightRatio = height / copy.getHeight();
        // keep the bitmap's aspect ratio within the view bounds
        if (widthRatio < heightRatio) {
            height = copy.getHeight() * widthRatio;
        } else {
            width = copy.getWidth() * heightRatio;
        }
        float left = (getWidth() - width) / 2.0f;
        float top = (getHeight() - height) / 2.0f;
        float shrink = 1.0f - scale_factor;
        // Offsets by half the shrunk amount so the smaller image stays centered. Example: width
        // 150 at scale 0.95 moves x in by 3.75 and draws it 142.5 wide.
        float x = left + ((width * shrink) / 2.0f);
        float y = top + ((shrink * height) / 2.0f);
        // Draws the text onto the copy before it is painted, so that the text appears with it.
        BitmapUtils.drawText(copy, this.text, 96.0f, this.textColor, this.textShift);
        canvas.drawBitmap(copy, null, new RectF(x, y, (width * scale_factor) + x, (height * scale_factor) + y), null);
    }

    /**
     * A positive width strokes a ring that many pixels wide without density scaling; zero or less
     * fills the circle.
     */
    private void drawCircle(Canvas canvas, int cx, int cy, int radius, int width, int color) {
        Paint.Style style;
        if (width > 0) {
            style = Paint.Style.STROKE;
        } else {
            style = Paint.Style.FILL;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(width);
        paint.setStyle(style);
        paint.setColor(color);
        canvas.drawCircle(cx, cy, radius, paint);
    }

    private void drawRaisedButton(Canvas canvas) {
        int inset;
        // Corner radius is 4dp; drawRoundRect scales it to device pixels.
        int cornerRadius = 4;
        if (isEnabled()) {
            if (this.touchState == MotionEvent.ACTION_MOVE) {
                // Insets are in dp. With radius 2, the face sits at 7dp normally and at 8dp while
                // moving, so it shifts inward by 1dp.
                inset = (int) (this.radius * 1.5d) + 5;
            } else {
                inset = (int) (this.radius * 1.5d) + 4;
                if (this.flatShadow == 0) {
                    // These layers use smaller insets than the face (radius and radius + 2), so
                    // they extend past it as a graded shadow.
                    drawRoundRect(canvas, this.radius, cornerRadius, ColorPalette.black, 18, this.radius, true);
                    drawRoundRect(canvas, 2 + this.radius, cornerRadius, ColorPalette.black, 30, this.radius, true);
                }
            }
            drawRoundRect(canvas, inset, cornerRadius, ColorPalette.black, 42, this.radius, true);
        }
        else {
            // When disabled, the inset is 0, so there is no shadow and the outline below is
            // skipped.
            inset = 0;
        }
        drawRoundRect(canvas, inset, cornerRadius, this.buttonColor, 255, this.radius, true);
        if (inset > 0) {
            drawRoundRect(canvas, inset, cornerRadius, this.strokeColor, 255, this.radius, false);
        }

        // The text is centered in a box running from the inset to the full view size.
        RectF textRect = new RectF(inset, inset, getWidth(), getHeight());
        drawText(canvas, this.text, this.textColor, 255, (int) spToPx(getContext(), this.textSize), textRect);
    }

    private void drawFlatButton(Canvas canvas) {
        RectF textRect = new RectF(0, 0, getWidth(), getHeight());

        float highlightRatio = 0.5f;
        int inset = 6;
        int highlightInset = 15;
        int fillAlpha = 50;
        int strokeAlpha = 100;
        int textAlpha = 255;
        if (isEnabled()) {
            if (this.touchState == MotionEvent.ACTION_MOVE) {
                // While moving, the highlight reaches 70% of the height and the body inset drops
                // from 6dp to 4dp.
                highlightRatio = 0.7f;
                highlightInset = 13;
                inset = 4;
            } else {
                this.touchState = 6;
            }
        } else {
            // When disabled, the fill, stroke and text alphas are all halved or lowered to a faint
            // level.
            fillAlpha = 25;
            strokeAlpha = 50;
            textAlpha = 50;
        }
        // highlightInset is in raw pixels, unlike the dp insets given to drawRoundRect. Example:
        // in a 200x60 view the highlight spans (15,15) to (185,30).
        RectF rectF = new RectF(highlightInset, highlightInset, getWidth() - highlightInset, getHeight() * highlightRatio);
        // Layers are drawn in order: translucent fill, white highlight, then the outline on top.
        drawRoundRect(canvas, inset, 12, this.buttonColor, fillAlpha, 2, true);
        drawRoundRectPath(canvas, rectF, 12, Color.WHITE, 100, 2, true);
        drawRoundRect(canvas, inset, 12, this.buttonColor, strokeAlpha, 2, false);
        drawText(canvas, this.text, this.textColor, textAlpha, (int) spToPx(getContext(), this.textSize), textRect);
    }

    private void drawRoundButton(Canvas canvas) {
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        // This leaves a 10px margin. Example: a height of 60 gives an outer radius of 20 and an
        // inner ring radius of 10.
        int outerRadius = (getHeight() - 20) / 2;
        drawCircle(canvas, centerX, centerY, outerRadius, 0, this.buttonColor);
        int outlineColor = ColorPalette.black;
        drawCircle(canvas, centerX, centerY, outerRadius, 1, outlineColor);
        // The inner ring thickens from 2px to 6px while an enabled button sees ACTION_MOVE.
        drawCircle(canvas, centerX, centerY, (getHeight() - 40) / 2, (isEnabled() && this.touchState == MotionEvent.ACTION_MOVE) ? 6 : 2, outlineColor);
    }

    private void initButtonColor() {
        // Only type 1 gets white and every other type gets gray. Because setButtonType calls this,
        // it overwrites any earlier setButtonColor, so set the type first.
        if (this.buttonType != 0 && this.buttonType == 1) {
            this.buttonColor = ColorPalette.white;
        } else {
            this.buttonColor = Color.GRAY;
        }
    }

    /**
     * Example: 15sp with a scaled density of 2.0 gives 30px.
     */
    public static float spToPx(Context context, float scaledPixels) {
        Resources resources;
        // Falls back to system metrics when there is no context, so conversion still works. SP
        // follows the user's font scale.
        if (context == null) {
            resources = Resources.getSystem();
        } else {
            resources = context.getResources();
        }
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, scaledPixels, resources.getDisplayMetrics());
    }

    void drawRoundRect(Canvas canvas, int inset, int cornerRadius, int color, int alpha, int strokeWidth, boolean fill) {
        Paint paint = createPaint(color, alpha, strokeWidth, fill);
        // inset, cornerRadius and strokeWidth are all dp. Example: density 2 and inset 7 give a
        // rectangle 14px in from every edge.
        float offset = inset * DensityUtil.getDensity(this.context);
        RectF rectF = new RectF(offset, offset, getWidth() - offset, getHeight() - offset);
        canvas.drawRoundRect(rectF, DensityUtil.getDensity(this.context) * cornerRadius, cornerRadius * DensityUtil.getDensity(this.context), paint);
    }

    void drawRoundRectPath(Canvas canvas, RectF rectF, int cornerRadius, int color, int alpha, int strokeWidth, boolean fill) {
        Paint paint = createPaint(color, alpha, strokeWidth, fill);
        canvas.drawRoundRect(rectF, cornerRadius * DensityUtil.getDensity(this.context), cornerRadius * DensityUtil.getDensity(this.context), paint);
    }

    public int getIdentificationID() {
        return this.identificationID;
    }

    void drawText(Canvas canvas, String str, int color, int alpha, int size, RectF rectF) {
        // Centers the text horizontally by subtracting half its measured width. It centers
        // vertically by moving the baseline down by half of (ascent + descent); since ascent is
        // negative, ascent -28 and descent 8 put the baseline 10px below the center.
        float width = rectF.left + (rectF.width() / 2.0f);
        float height = rectF.top + (rectF.height() / 2.0f);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(size);
        paint.setColor(color);
        paint.setAlpha(alpha);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        canvas.drawText(str, width - (paint.measureText(str) / 2.0f), height - ((fontMetrics.ascent + fontMetrics.descent) / 2.0f), paint);
    }

    public Paint createPaint(int color, int alpha, int strokeWidth, boolean fill) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth * DensityUtil.getDensity(this.context));
        // setAlpha runs after setColor, so the given alpha replaces the color's own alpha.
        paint.setAlpha(alpha);
        paint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
        return paint;
    }

    @SuppressLint({"NewApi"})
    public void setImage(int imageId, int scale) {
        // Without a context, the method logs an error and leaves the current bitmap in place.
        if (this.context == null) {
            Logger.error("context == null");
        } else {
            setScaledBitmap(BitmapUtils.fromResource(this.context, imageId), scale);
        }
    }

    public void setScaledBitmap(Bitmap bitmap, int scale) {
        // This makes no invalidate call, so the new image appears at the next redraw.
        this.bitmap = BitmapUtils.resize(bitmap, (int) (scale * DensityUtil.getDensity(this.context))).copy(Bitmap.Config.ARGB_8888, true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The ImageButton content is drawn first, and the custom look is painted over it.
        super.onDraw(canvas);
        if (!(getBackground() instanceof BitmapDrawable)) {
            if (this.buttonType != 1) {
                if (this.buttonType != 2) {
                    if (this.buttonType != 3) {
                        drawFlatButton(canvas);
                        return;
                    } else {
                        drawRaisedButton(canvas);
                        return;
                    }
                }
                drawImage(canvas);
                return;
            }
            drawRoundButton(canvas);
        }
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouchEvent(MotionEvent event) {
        // Redraws only when the action changes, so a stream of ACTION_MOVE events triggers a
        // single invalidate. The event still reaches super so click handling continues.
        if (this.touchState != event.getAction()) {
            this.touchState = event.getAction();
            invalidate();
        }
        return super.onTouchEvent(event);
    }

    public void setButtonColor(int color) {
        this.buttonColor = color;
        invalidate();
    }

    /**
     * Like setFlatButtonShadow and setTextSize, this does not invalidate, so the change shows at
     * the next redraw.
     */
    public void setButtonType(int type) {
        this.buttonType = type;
        initButtonColor();
    }

    public void setFlatButtonShadow(int shadow) {
        this.flatShadow = shadow;
    }

    public void setHeight(int height) {
        // Layout params must already be set; getLayoutParams returning null would make the next
        // line throw.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = height;
        setLayoutParams(layoutParams);
    }

    public void setIdentificationID(int id) {
        this.identificationID = id;
    }

    public void setTextSize(int size) {
        this.textSize = size;
    }

    public void setWidth(int width) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = width;
        setLayoutParams(layoutParams);
    }
}
