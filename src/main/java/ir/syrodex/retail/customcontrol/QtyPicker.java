/*
 * A horizontal minus, number and plus control that keeps an integer counter between MinValue and
 * MaxValue and moves it by Step on each button press. An accepted press refreshes the shown number
 * and then calls the listener passed to setOnClickListener, with the pressed button as the view. A
 * press that would leave the range changes nothing and fires no callback. The setters keep the
 * counter and bounds consistent and refresh the text, and getTag and setTag keep the tag in a
 * field of their own.
 */
package ir.syrodex.retail.customcontrol;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.syrodex.retail.infrastructure.GlobalVariables;
import ir.syrodex.retail.infrastructure.Lib;

public class QtyPicker extends LinearLayout{

	private Typeface typeface;
	private Button minusButton;
	private TextView counterText ;
	private Button plusButton;
	private Object Tag;

    /**
     * The initial 10 is overwritten with MinValue in the constructor, so a new picker shows 1.
     */
    private Integer Counter = 10 ;
    private Integer MaxValue = 1000 ;
    private Integer MinValue = 1 ;
    private Integer Step = 1 ;

	private OnClickListener listener = null ;

    /**
     * Replaces the view's own click handling: the listener is called by the plus and minus
     * buttons, and only after the counter has changed.
     */
    @Override
	public void setOnClickListener(OnClickListener listener)
	{
        this.listener = listener;
    }
    
    public QtyPicker(Context context) {
        this(context, null);
    }


    public void UpdateTextView()
    {
    	counterText.setText(Lib.S(String.valueOf(this.Counter)));
    }
    public QtyPicker(Context context, AttributeSet attrs) {
        this(context, attrs,-1);
    }

	public QtyPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.Counter = this.MinValue;

        typeface = Typeface.createFromAsset(context.getAssets(),"customfont.ttf" );


		minusButton = new Button(context );
		minusButton.setText("-");
		minusButton.setTypeface(typeface);
		minusButton.setBackgroundColor(Color.TRANSPARENT);
		minusButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
		minusButton.setTextColor(Color.parseColor("#0D0D0D"));
		minusButton.setPadding(0,0,0,0);
		LayoutParams minusParams = new LayoutParams(Lib.GetPixel(40,context),Lib.GetPixel(30,context));
		minusButton.setLayoutParams(minusParams);
        minusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with Counter 3, Step 2 and MinValue 1, one press gives 1. A further
                // press would give -1, which is below 1, so it is ignored rather than clamped.
                if (  Counter - Step >= MinValue ) {
                    Counter -= Step;
                    UpdateTextView();
                    if (listener != null) // callback method
                        listener.onClick(v);
                }
            }
        });

		this.addView(minusButton);

		counterText = new TextView(context );
		counterText.setTypeface(typeface);
		counterText.setBackgroundColor(Color.TRANSPARENT);
		counterText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		// GlobalVariables holds the colour as hex digits without the leading #, which is added
		// here before parsing.
		counterText.setTextColor(Color.parseColor("#" + GlobalVariables.Color_ButtonInPage));
		counterText.setPadding(0,0,0,0);
		counterText.setGravity(Gravity.CENTER_HORIZONTAL);
		this.addView(counterText);

        // Must come after counterText is created, since UpdateTextView writes to it.
        UpdateTextView();

		plusButton = new Button(context );
		plusButton.setText("+");
		plusButton.setTypeface(typeface);
		plusButton.setBackgroundColor(Color.TRANSPARENT);
		plusButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
		plusButton.setTextColor(Color.parseColor("#0D0D0D"));
		plusButton.setPadding(0,0,0,0);
		LayoutParams plusParams = new LayoutParams(Lib.GetPixel(40,context),Lib.GetPixel(30,context));
		plusButton.setLayoutParams(plusParams);
        plusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with MaxValue 1000 and Step 3, Counter 999 stays put because 1002
                // exceeds the bound.
                if (  Counter + Step <= MaxValue ) {
                    Counter += Step;
                    UpdateTextView();
                    if (listener != null) // callback method
                        listener.onClick(v);
                }
            }
        });
		this.addView(plusButton);
    }

    public Integer getCounter() {
        return Counter;
    }

    /**
     * Values outside the bounds are ignored, not clamped, and the text is refreshed either way.
     */
    public void setCounter(Integer counter) {
        if (counter >= MinValue && counter <= MaxValue )
            this.Counter = counter;

        UpdateTextView();
    }

    public Integer getMaxValue() {
        return MaxValue;
    }

    /**
     * Lowers the counter when it is above the new maximum. Example: Counter 50 and setMaxValue(20)
     * leave 20 shown.
     */
    public void setMaxValue(Integer maxValue) {
        if (maxValue < Counter )
            this.Counter = maxValue;

        this.MaxValue = maxValue;
        UpdateTextView();
    }

    public Integer getMinValue() {
        return MinValue;
    }

    /**
     * Raises the counter when the new minimum is above it. Example: Counter 1 and setMinValue(5)
     * show 5.
     */
    public void setMinValue(Integer minValue) {
        if ( minValue > Counter  )
            this.Counter = minValue;

        this.MinValue = minValue;
        UpdateTextView();
    }

    public Integer getStepValue() {
        return Step;
    }

    /**
     * Raises Counter, MaxValue and MinValue to the step when any of them is smaller. Example:
     * Counter 3, MinValue 1, MaxValue 1000 and setStepValue(5) give Counter 5 and MinValue 5, with
     * MaxValue unchanged.
     */
    public void setStepValue(Integer step) {
        if ( step > Counter  )
            this.Counter = step;

        if (  step > MaxValue   )
            this.MaxValue = step;

        if (  step > MinValue   )
            this.MinValue = step;

        this.Step = step;
        UpdateTextView();
    }

	/**
	 * Neither override calls the View versions, so getTag returns only what this class's setTag
	 * stored.
	 */
	@Override
	public Object getTag() {
		return this.Tag;
	}
	@Override
	public void setTag(Object tag) {
		this.Tag = tag ;
	}
}
