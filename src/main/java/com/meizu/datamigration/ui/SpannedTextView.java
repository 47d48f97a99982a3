/*
 * Draws its text either as spaced characters or as four vertical digit strips that roll like a
 * counter, and the mode field selects which one onDraw uses. setMode starts the per-column looping
 * animators for scrolling. For digits it stops those loops, gives every column a speed toward its
 * target digit and runs a one-second animator that moves each column by that speed. That
 * animator's end or cancel listener puts mode back to placeholder, so the final text is then drawn
 * by the plain or spaced-text path. The modeListener hears about mode changes from both setMode
 * and that listener.
 */
package com.meizu.datamigration.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.util.MigrationLog;
import com.meizu.datamigration.util.ChannelUtils;
import com.ixnelia.obmevo.common.widget.theme.AttrConverterKt;

import java.util.ArrayList;
import java.util.List;

/**
 * TextView using specified small space between every characters, and animates
 * with walking digits in column, drawing digits at the vertical center position.
 * <br/>
 * 使用指定小间距的、数字垂直居中的TextView，并且可以做动画表现数字走动<br/>
 */
public class SpannedTextView extends AppCompatTextView {
    /**
     * Extra pixels between adjacent characters, read from the char_space attribute. When it is
     * above zero, placeholder mode draws through drawSpacedText instead of the stock TextView
     * drawing.
     */
    public int charSpace = 0;

    // view mode, one of placeholder, scrolling or digits.
    public int mode = 0;

    /**
     * Last value seen from the one-second digit animator. Each update moves the columns by the
     * difference from it, so it must be 0 whenever that animator starts.
     */
    public float progress = 0;

    /**
     * The one-second animator that carries the columns to their target digits; it is null after it
     * has been stopped through toggleAnimator(false).
     */
    public ValueAnimator animator;

    public SpannedTextView.ModeChangeListener modeListener;

    /**
     * A string of columnCount zeros whose measured width is used to centre the digit strips
     * horizontally.
     */
    public String zeroText;

    public List<DigitColumn> columns;
    public int columnCount = 0;

    /**
     * Fixed height from a dimension resource. It is the measured height, the vertical pitch
     * between digits in a strip, the scale for column lap times and the extent of the fade
     * gradients.
     */
    public int viewHeight = 0;

    /**
     * Fades over the top and bottom edges; both are built in initColumns and only used by
     * drawScrollingDigits.
     */
    public Paint topGradientPaint;
    public Paint bottomGradientPaint;

    /**
     * TextView mode.
     * 显示模式
     */
    public interface ViewMode {
        int PLACEHOLDER = 0;
        int SCROLLING   = 1;
        int DIGITS      = 2;
    }

    /**
     * 0,1,2,3,4,5,6,7,8,9,0,1,2,3,4,5,6,7,8,9,初始是填充物<br/>
     */
    public String digits = "01234567890123456789";

    /**
     * Control mode change listener.
     */
    public interface ModeChangeListener {
        void onModeChanged(int newMode);
    }
    /**
     * Scroll duration base of a column: view height * 160 divided by the column's shift offset.
     */
    public final long toScaledPixels(int dp){
        // Integer arithmetic: with viewHeight 100 and an offset of 40 px this gives 16000 / 40 =
        // 400, which DigitColumn multiplies by ten for a 4000 ms lap. An offset of 0 throws
        // ArithmeticException.
        return viewHeight * 160/dp;
    }

    /**
     * Builds four columns, each with a lap time taken from its own shift dimension, so
     * neighbouring strips scroll at different speeds. Reads viewHeight, so it must run after that
     * field is set.
     */
    public final void initColumns(Context context){
        columns = new ArrayList<SpannedTextView.DigitColumn>();
        long shiftTime = toScaledPixels(context.getResources().getDimensionPixelOffset(
                R.dimen.migration_receiver_shift_a));
        DigitColumn column = new DigitColumn(shiftTime);
        columns.add(column);
        shiftTime = toScaledPixels(context.getResources().getDimensionPixelOffset(
                R.dimen.migration_receiver_shift_b));
        column = new DigitColumn(shiftTime);
        columns.add(column);
        shiftTime = toScaledPixels(context.getResources().getDimensionPixelOffset(
                R.dimen.migration_receiver_shift_c));
        column = new DigitColumn(shiftTime);
        columns.add(column);
        shiftTime = toScaledPixels(context.getResources().getDimensionPixelOffset(
                R.dimen.migration_receiver_shift_d));
        column = new DigitColumn(shiftTime);
        columns.add(column);
        columnCount = columns.size();
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < columnCount; i++){
            sb.append("0");
        }
        // With four columns this is "0000".
        zeroText = sb.toString();
        int verticalIndent = context.getResources().getDimensionPixelOffset(
                R.dimen.migration_receiver_code_feather_height);
        int surfaceColor = AttrConverterKt.resolveColor(getContext(), R.attr.colorSurface);
        int transparentColor = ChannelUtils.getColor(context, R.color.migration_receiver_backgroud_color_transparent);
        topGradientPaint = new Paint();
        // Top fade goes from the surface colour at y 0 to transparent at the feather height. CLAMP
        // keeps the rest transparent, so the half-height rectangle painted with it only covers the
        // top band.
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, verticalIndent,
                new int[]{surfaceColor, transparentColor}, null , Shader.TileMode.CLAMP);
        topGradientPaint.setShader(linearGradient);
        bottomGradientPaint = new Paint();
        // Mirror of the top fade: transparent down to viewHeight minus the feather height, then
        // blending to the surface colour at the bottom edge.
        linearGradient = new LinearGradient(0, viewHeight - verticalIndent, 0, viewHeight ,
                new int[]{transparentColor, surfaceColor}, null , Shader.TileMode.CLAMP);
        bottomGradientPaint.setShader(linearGradient);
    }

    public SpannedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpannedTextView(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SpannedTextView,
                defStyle, 0);
        charSpace = array.getDimensionPixelOffset(R.styleable.SpannedTextView_char_space, 0);
        // viewHeight is read before initColumns, because the column durations and the bottom
        // gradient are computed from it.
        viewHeight = context.getResources().getDimensionPixelOffset(
                R.dimen.migration_receiver_code_view_height);
        array.recycle();
        // Makes the framework call onDraw for this view.
        setWillNotDraw(false);
        initColumns(context);
    }

    // onDraw to show placeholder, scrolling digits or fixed digits.
    @Override
    public void onDraw(Canvas canvas) {
        // Both scrolling and digits modes draw the strips; they differ only in which animator is
        // moving the column positions.
        switch(mode){
            case ViewMode.PLACEHOLDER:
                if(charSpace > 0){
                    drawSpacedText(canvas);
                }else{
                    super.onDraw(canvas);
                }
                break;
            case ViewMode.SCROLLING:
                drawScrollingDigits(canvas);
                break;
            case ViewMode.DIGITS:
                drawScrollingDigits(canvas);
                break;
            default:
                // An unknown mode is reset to placeholder and nothing is drawn in this frame.
                mode = ViewMode.PLACEHOLDER;
                break;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps the width TextView measured but always reports viewHeight as the height, whatever
        // the height spec asked for.
        setMeasuredDimension(getMeasuredWidth(), viewHeight);
    }

    /**
     * Set the extra space between characters. The text width is computed here
     * instead of by TextView.
     * <br/>
     * 设置字符之间的间距。 使用应用层计算字符串宽度而不是TextView计算字符串宽度的模式
     * @param space char space
     */
    public void setCharSpace(int space){
        charSpace = space;
        invalidate();
    }

    /**
     * The listener is given the requested value, even an unknown one that fell back to
     * placeholder.
     */
    public void setMode(int mode){
        MigrationLog.logDebugTagged("SpannedTextView", "setMode : " + mode);
        switch(mode){
            case ViewMode.PLACEHOLDER:
                showPlaceholder();
                break;
            case ViewMode.SCROLLING:
                startScrolling();
                break;
            case ViewMode.DIGITS:
                showDigits();
                break;
            default:
                showPlaceholder();
                break;
        }
        if(modeListener != null){
            modeListener.onModeChanged(mode);
        }
    }

    /**
     * Scrolls every column to the digit of the current text.
     */
    public final void showDigits(){
        this.mode = ViewMode.DIGITS;
        // The column loops are stopped first, so their update listeners no longer overwrite
        // position while speeds are computed from it and the digit animator advances it.
        setColumnsAnimating(false);
        CharSequence text = getText();
        for(int i = 0; i < columnCount; i++){
            // The text must hold at least columnCount characters, each expected to be '0' to '9',
            // because the digit is the character code minus '0'.
            int digit = text.charAt(i) - '0';
            columns.get(i).setTargetDigit(digit);
        }
        // Starting it replaces any earlier digit run, resets progress and begins the one-second
        // advance.
        toggleAnimator(true);
    }

    public final void showPlaceholder(){
        this.mode = ViewMode.PLACEHOLDER;
        setColumnsAnimating(false);
        // Cancelling here runs the animator's cancel callback, which also notifies modeListener
        // before setMode does.
        toggleAnimator(false);
    }

    public final void startScrolling(){
        // The animator is stopped before mode is set, because its cancel callback forces mode to
        // placeholder; doing it afterwards would leave the view in placeholder instead of
        // scrolling.
        toggleAnimator(false);
        this.mode = ViewMode.SCROLLING;
        setColumnsAnimating(true);
    }

    /**
     * Draws the text with the char space, colored with the theme's colorOnSurface.
     * @param canvas which is used to draw text
     */
    public final void drawSpacedText(Canvas canvas){
        // Changes the colour of the TextView's own paint on every draw, so theme changes are
        // picked up.
        Paint paint = getPaint();
        paint.setColor(AttrConverterKt.resolveColor(getContext(),
                R.attr.colorOnSurface));
        float border = paint.ascent();
        // Get average descender and ascender as center line.
        // 一半的中间字体高度后减一半
        border = canvas.getHeight()/2 - (paint.descent()/2 + border/2);
        CharSequence text = getText();
        if (text == null) {
            return;
        }
        float charWidth = paint.measureText("0");
        int length = text.length();
        // Centres the run by subtracting the text width plus charSpace times (length - 1) gaps
        // from the canvas width and halving the rest.
        float startPos = (canvas.getWidth() - paint.measureText(text.toString())
                - charSpace * (length -1))/2;
        for(int i = 0; i < length; i++){
            String s = String.valueOf(text.charAt(i));
            // Every character is stepped by the width of "0" plus charSpace, so the layout assumes
            // digits of equal width.
            float xPos = startPos + (charWidth + charSpace)*i;
            canvas.drawText(s, xPos, border, paint);
        }
    }

    public void setOnModeChangeListener(SpannedTextView.ModeChangeListener listener){
        modeListener = listener;
    }

    /**
     * Draw digits scrolling action
     *
     * @param canvas { @see Canvas }
     */
    public final void drawScrollingDigits(Canvas canvas){
        CharSequence text = getText();
        if (text == null) {
            return;
        }
        Paint paint = getPaint();
        paint.setColor(AttrConverterKt.resolveColor(getContext(), R.attr.colorOnSurface));
        float charWidth = paint.measureText("0");
        float border = canvas.getHeight()/2 - (paint.descent()/2 + paint.ascent()/2);
        // Centring is based on zeroText, so it matches the columnCount strips rather than the
        // current text length.
        float startPos = (canvas.getWidth() - paint.measureText(zeroText)
                - charSpace * (columnCount -1))/2;
        canvas.save();
        float baseY = 0;
        float baseX = 0;
        for(int i = 0; i < columnCount; i++){
            // A strip's digit at index k sits on the centre line when position * 10 = k. Position
            // 0.3 centres "3", and position 1.2 centres index 12, which is "2" again.
            baseY = border + columns.get(i).position * viewHeight * 10;
            baseX = startPos + (charWidth + charSpace)*i;
            // All 20 characters are drawn each frame; the ones away from the centre fall outside
            // the canvas or under the fades. The second run of digits covers positions from 1 up
            // to 1.9.
            for(int index = 0; index < digits.length(); index++){
                float yPos = baseY - index*viewHeight;
                canvas.drawText(digits.substring(index, index+1), baseX, yPos,
                        paint);
            }
        }
        canvas.restore();
        // Draw the gradient rectangle covering the top and bottom area, forming a pseudo column scrolling effect
        canvas.drawRect(0, 0, getMeasuredWidth(), viewHeight / 2, topGradientPaint);
        canvas.drawRect(0, viewHeight / 2, getMeasuredWidth(), viewHeight, bottomGradientPaint);
    }

    /**
     * Toggle animator.
     * @param start start or stop
     */
    public final void toggleAnimator(boolean start){
        if(start){
            if(animator != null){
                // Listeners are removed before cancelling, so the old run's cancel and end
                // callbacks cannot force mode back to placeholder while digits mode is taking
                // over.
                animator.removeAllListeners();
                animator.cancel();
            }
            // Reset so the first update's delta is measured from 0.
            progress = 0;
            animator = ValueAnimator.ofFloat(0, 1);
            animator.setDuration(1000);
            animator.setRepeatCount(0);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final float process = (Float)animation.getAnimatedValue();
                    for(int i=0; i < columnCount; i++){
                        // Deltas add up to the final value of 1, so each column moves by exactly
                        // its speed. Updates at 0.3, 0.7 and 1.0 give steps of 0.3, 0.4 and 0.3.
                        columns.get(i).advance(process - progress);
                    }
                    progress = process;
                    invalidate();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation){
                    // Stopping a run returns the view to placeholder, stops the column loops and
                    // reports the change.
                    mode = ViewMode.PLACEHOLDER;
                    setColumnsAnimating(false);
                    if(modeListener != null){
                        modeListener.onModeChanged(mode);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation){
                    // When the one-second run finishes, mode drops to placeholder, so the settled
                    // digits are then drawn from the text by the placeholder path.
                    mode = ViewMode.PLACEHOLDER;
                    setColumnsAnimating(false);
                    if(modeListener != null){
                        modeListener.onModeChanged(mode);
                    }
                }
            });
            animator.start();
        }else{
            // Cancelling with its listeners still attached sends the view through the placeholder
            // callbacks above.
            if(animator != null){
                animator.cancel();
                animator = null;
            }
        }
    }

    public final void setColumnsAnimating(boolean animated){
        if(animated){
            // start all staggered animation
            for(int i=0; i < columnCount; i++){
                // Each column's infinite loop starts, and its update listener then sets position
                // directly from the animated fraction.
                columns.get(i).animator.start();
            }
        }else{
            ValueAnimator itemAnimator = null;
            for(int i=0; i < columnCount; i++){
                itemAnimator = columns.get(i).animator;
                // Only running loops are cancelled; position keeps whatever value the loop last
                // wrote.
                if(itemAnimator.isRunning()){
                    itemAnimator.cancel();
                }
            }
        }
    }

    /**
     * The showing digit, one column of staggered animation
     */
    public class DigitColumn{

        /**
         * Infinite linear loop from 0 to 1, used only in scrolling mode.
         */
        public ValueAnimator animator;

        /**
         * Fraction of one ten-digit lap, 0.1 per digit. It is set by the loop in scrolling mode
         * and increased by advance in digits mode, where it can go past 1.
         */
        public float position;

        /**
         * Total distance the column travels during one digit run; set by setTargetDigit and
         * consumed by advance.
         */
        public float speed;

        public DigitColumn(long duration){
            animator = ValueAnimator.ofFloat(0, 1);
            // The base duration is per digit, so ten times it is one full lap of ten digits.
            animator.setDuration(duration*10);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    position = (Float)animation.getAnimatedValue();
                    // invalidate belongs to the enclosing view, so each column redraws the whole
                    // widget on every frame.
                    invalidate();
                }
            });
        }

        /**
         * Set displaying digit
         *
         * @param digit Digit
         */
        public void setTargetDigit(int digit){
            // Distance to the target digit, always moving forward.
            float target = (float)digit/10;
            float distance = target - position;
            // Targets more than one digit ahead are reached directly. Position 0.1 with digit 5
            // gives speed 0.4 and ends at 0.5.
            if(target > position + 0.1){
                speed = distance;
            }else{
                // Nearer or earlier targets get an extra lap. Position 0.45 with digit 2 gives 0.2
                // - 0.45 + 1 = 0.75 and ends at 1.2, which is drawn as "2".
                speed = distance + 1;
            }
        }

        /**
         * Walking scroll digits alone
         * @param process progress delta
         */
        public void advance(float process){
            // Linear scrolling
            position += speed*process;
        }

    }
}
