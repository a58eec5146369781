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

/**
 * A horizontal "-", count, "+" row built in code. The count moves by Step between MinValue and
 * MaxValue. The listener fires only when a button press actually changes the count.
 */
public class QtyPicker extends LinearLayout{

	private Typeface typeface;
	private Button bt1;
	private TextView tv1 ;
	private Button bt2;
	private Object Tag;

    /**
     * Overwritten by MinValue in the constructor, so the count starts at 1.
     */
    private Integer Counter = 10 ;
    private Integer MaxValue = 1000 ;
    private Integer MinValue = 1 ;
    private Integer Step = 1 ;

	private OnClickListener listener = null ;

    /**
     * Not attached to this view. It is called after a +/- press changes the count and receives the
     * pressed button.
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
    	tv1.setText(Lib.S(String.valueOf(this.Counter)));
    }
    public QtyPicker(Context context, AttributeSet attrs) {
        this(context, attrs,-1);
    }

	public QtyPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.Counter = this.MinValue;

        typeface = Typeface.createFromAsset(context.getAssets(),"customfont.ttf" );


		bt1 = new Button(context );
		bt1.setText("-");
		bt1.setTypeface(typeface);
		bt1.setBackgroundColor(Color.TRANSPARENT);
		bt1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
		bt1.setTextColor(Color.parseColor("#0D0D0D"));
		bt1.setPadding(0,0,0,0);
		LayoutParams myLayout = new LayoutParams(Lib.GetPixel(40,context),Lib.GetPixel(30,context));
		bt1.setLayoutParams(myLayout);
        bt1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (  Counter - Step >= MinValue ) {
                    Counter -= Step;
                    UpdateTextView();
                    if (listener != null) // callback method
                        listener.onClick(v);
                }
            }
        });

		this.addView(bt1);

		tv1 = new TextView(context );
		tv1.setTypeface(typeface);
		tv1.setBackgroundColor(Color.TRANSPARENT);
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		tv1.setTextColor(Color.parseColor("#" + GlobalVariables.Color_ButtonInPage));
		tv1.setPadding(0,0,0,0);
		tv1.setGravity(Gravity.CENTER_HORIZONTAL);
		this.addView(tv1);

        // Must come after tv1 is created, since UpdateTextView writes to it.
        UpdateTextView();

		bt2 = new Button(context );
		bt2.setText("+");
		bt2.setTypeface(typeface);
		bt2.setBackgroundColor(Color.TRANSPARENT);
		bt2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
		bt2.setTextColor(Color.parseColor("#0D0D0D"));
		bt2.setPadding(0,0,0,0);
		LayoutParams myLayout2 = new LayoutParams(Lib.GetPixel(40,context),Lib.GetPixel(30,context));
		bt2.setLayoutParams(myLayout2);
        bt2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (  Counter + Step <= MaxValue ) {
                    Counter += Step;
                    UpdateTextView();
                    if (listener != null) // callback method
                        listener.onClick(v);
                }
            }
        });
		this.addView(bt2);
    }

    public Integer getCounter() {
        return Counter;
    }

    /**
     * Values outside MinValue..MaxValue are ignored, but the text is refreshed either way. A null
     * argument throws on unboxing.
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
     * Lowering the max pulls the count down with it: count 8 and setMaxValue(5) gives 5.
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
     * Raising the min pushes the count up with it: count 1 and setMinValue(3) gives 3.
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
	 * getTag and setTag use this field, not the view's own tag slot.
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
