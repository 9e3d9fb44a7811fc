// Stand-in for the RoundedImageView widget bundled with Easemob's chatuidemo: an ImageView drawn with rounded corners (or as an oval) and a border.
package com.easemob.chatuidemo.widget.roundedimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.drarivel.xinhuape.R;

public class RoundedImageView extends ImageView {

    private final Path mClip = new Path();
    private final RectF mRect = new RectF();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mCornerRadius;
    private float mBorderWidth;
    private boolean mOval;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
        mCornerRadius = a.getDimensionPixelSize(R.styleable.RoundedImageView_riv_corner_radius, 0);
        mBorderWidth = a.getDimensionPixelSize(R.styleable.RoundedImageView_riv_border_width, 0);
        mBorderPaint.setColor(a.getColor(R.styleable.RoundedImageView_riv_border_color, Color.BLACK));
        mOval = a.getBoolean(R.styleable.RoundedImageView_riv_oval, false);
        a.recycle();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = mBorderWidth / 2f;
        mRect.set(half, half, getWidth() - half, getHeight() - half);
        mClip.reset();
        if (mOval) {
            mClip.addOval(mRect, Path.Direction.CW);
        } else {
            mClip.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
        }
        canvas.save();
        // Clipping to a path is not anti-aliased, so rounded edges can look jagged; the library
        // paints the image through a bitmap shader instead.
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
        if (mBorderWidth > 0) {
            canvas.drawPath(mClip, mBorderPaint);
        }
    }
}
