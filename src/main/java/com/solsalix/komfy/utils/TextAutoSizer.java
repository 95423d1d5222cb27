/*
 * Shrinks a TextView's text size until its text fits the view's padded area. fitTextToView forces
 * one line with an end ellipsis and waits for the first global layout, when measured sizes exist,
 * then calls pull with the inner width and height. pull copies the view's paint and line spacing
 * into shared fields and asks findFittingTextSize for the largest size below the current one that
 * fits. The search reads textPaint, textView and availableWidth, so pull must set them first. One
 * process-wide instance holds this state, so overlapping uses share it.
 */
package com.solsalix.komfy.utils;

import android.content.Context;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.TransformationMethod;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public final class TextAutoSizer
{
    /**
     * Floor for the search in dp; getInstance turns it into pixels.
     */
    public final int minTextSizeDp = 5;
    float minTextSize = 0.0f;
    float lineSpacingMultiplier = 0.0f;
    float lineSpacingExtra = 0.0f;
    int availableWidth = 0;
    private int availableHeight = 0;
    private Context context = null;
    
    private TextAutoSizer()
    {
    	
    }

    TextPaint textPaint = null;
    RectF targetRect = null;

    private static TextAutoSizer instance = null;
    
    TextView textView = null;
    
    /**
     * Only the first call builds the instance and stores its context; later calls return that
     * instance and ignore their argument. The minimum is 5 dp times the screen density, passed
     * through as pixels, so a density of 2 gives 10 px.
     */
    public static TextAutoSizer getInstance(Context context) {
    	TextAutoSizer sizer = null;
    	
    	if(instance == null) {
    		sizer =  new TextAutoSizer();
    		instance = sizer;
    		sizer.context = context;
    		sizer.minTextSize =
    		    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, sizer.minTextSizeDp * sizer.context.getResources().getDisplayMetrics().density,
                sizer.context.getResources().getDisplayMetrics());
    	}
    	
    	return instance;
    }

    
    public final void fitTextToView(final TextView textView) {
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        ViewTreeObserver vto = textView.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener()
                {
                	// Guards against a second sizing pass if the callback runs again before its
                	// removal takes effect.
                	protected boolean layoutApplied = false;
                    @Override
                    public void onGlobalLayout()
                    {
                    	
                        // The inner box excludes compound padding, which covers padding plus any
                        // compound drawables.
                        availableWidth =
                            (textView.getMeasuredWidth() -
                            textView.getCompoundPaddingLeft() -
                            textView.getCompoundPaddingRight());
                        
                        availableHeight =
                                (textView.getMeasuredHeight() -
                                textView.getCompoundPaddingBottom() -
                                textView.getCompoundPaddingTop());
                        // The text size is adjusted only on the first layout pass
                        if(!layoutApplied) {
                        	TextAutoSizer.this.pull(textView, availableWidth, availableHeight);
                        }
                        layoutApplied = true;
                        // Removing itself stops later layouts, including the one caused by the new
                        // text size, from sizing again.
                        textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            );
        }
    }
    
    /**
     * Returns -1 when there is no view or no positive area, otherwise 1 after applying the size;
     * sizes are whole pixels because both bounds are truncated to int.
     */
    protected float pull(TextView textView, int width, int height) {
    	if (textView == null || width <= 0
    			|| height <= 0) return -1;
    	
    	this.textView = textView;
        float originTextSize = this.textView.getTextSize();
        this.textPaint = new TextPaint(this.textView.getPaint());
        int minTextSize = (int)this.minTextSize;
        this.availableWidth = width;
        if (this.availableWidth <= 0)
        	return 0;
        
        this.targetRect = new RectF();
        this.targetRect.right = availableWidth;
        this.targetRect.bottom = height;
        this.lineSpacingMultiplier = this.textView.getLineSpacingMultiplier();
        this.lineSpacingExtra = this.textView.getLineSpacingExtra();
        // The current size is the exclusive upper bound, so the text never grows; a view already
        // at or below the minimum is set to the minimum because the search loop never runs.
        int suitableSize = findFittingTextSize(minTextSize, (int)originTextSize, this.targetRect);
        this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, suitableSize);
        
    	return 1;
    	
    }
    
    // Binary search for a text size between minTextSize and maxTextSize - 1 whose text fits into targetRect
    final int findFittingTextSize(int minTextSize, int maxTextSize, RectF targetRect) {
        int low = minTextSize;
        int high = maxTextSize - 1;
        int maxlessThen = minTextSize;
        while (low <= high) {
            // Addition binds tighter than >>>, so this is (low + high) >>> 1, which stays
            // non-negative even if the sum overflows.
            int mid = low + high >>> 1;
            int result = 0;
            RectF textRect = new RectF();
            this.textPaint.setTextSize(mid);
            // Measuring the transformed text matches what the view draws, for example a password
            // mask.
            TransformationMethod scriptFilter = this.textView.getTransformationMethod();
            String text = scriptFilter != null ? scriptFilter.getTransformation(this.textView.getText(), textView).toString() : this.textView.getText().toString();
            // fitTextToView sets one line, so its views normally take this branch: height is one
            // line of font spacing and width is the full unwrapped text width.
            boolean singleLineMode = this.textView.getMaxLines() == 1;
            if (singleLineMode) {
                textRect.bottom = this.textPaint.getFontSpacing();
                textRect.right = this.textPaint.measureText(text);
            } else {
                // Wraps at the available width to count lines and find the widest line.
                StaticLayout layout = new StaticLayout(text, this.textPaint, this.availableWidth, Layout.Alignment.ALIGN_NORMAL, this.lineSpacingMultiplier, this.lineSpacingExtra, true);
                if (this.textView.getMaxLines() > 0 && layout.getLineCount() > this.textView.getMaxLines()) {
                    result = 1;
                } else {
                    textRect.bottom = layout.getHeight();
                    int lines = layout.getLineCount();
                    int maxWidth = -1;
                    for (int l = 0; l < lines; ++l) {
                        int end = layout.getLineEnd(l);
                        boolean lastLine = l == lines - 1;
                        // A line may only wrap after a space or a hyphen
                        if (!lastLine && end > 0) {
                            char lastChar = text.charAt(end - 1);
                            if (lastChar != ' ' && lastChar != '-') {
                                result = 1;
                                break;
                            }
                        }
                        // Only the widest line matters for the width check; the height is the
                        // whole layout's.
                        if (maxWidth < layout.getLineRight(l) - layout.getLineLeft(l)) {
                            maxWidth = (int)layout.getLineRight(l) - (int)layout.getLineLeft(l);
                        }
                    }
                    textRect.right = maxWidth;
                }
            }
            textRect.offsetTo(0.0f, 0.0f);
            // A size fails if an earlier check rejected it or the text box exceeds the target; the
            // box sits at the origin, so only size is compared.
            result = (result != 0 || !targetRect.contains(textRect)) ? 1 : 0;
            // A failing size lowers high and records it; a fitting size records low before low
            // moves. E.g. sizes 10 to 19 where 16 is the largest that fits: mids 14, 17, 15, 16
            // end with 16. If even minTextSize fails, the last step records one below it.
            if (result != 0) {
                high = mid - 1;
                maxlessThen = high;
            } else {
                maxlessThen = low;
                low = mid + 1;
            }
        }
        return maxlessThen;
    }
    
}
