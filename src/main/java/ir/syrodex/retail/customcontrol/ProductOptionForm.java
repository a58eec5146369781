/*
 * Builds a vertical product-options form from a ProductOptionList. SetProductOptionList must come
 * before GenerateForm, because GenerateForm goes through that list. For each option it adds a
 * label and a widget matching the option type, tags the widget with the option id and registers it
 * with the list through AddElement. Export and ExportDescription then hand the result back to the
 * list. The quantity is kept apart in SelectedQty, which a QtyPicker listener updates.
 */
package ir.syrodex.retail.customcontrol;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import ir.syrodex.retail.R;
import ir.syrodex.retail.adapter.MySpinnerAdapter;
import ir.syrodex.retail.infrastructure.GlobalVariables;
import ir.syrodex.retail.model.CheckBoxGroup;
import ir.syrodex.retail.model.ProductOption;
import ir.syrodex.retail.model.ProductOptionList;
import ir.syrodex.retail.model.ProductOptionValue;

import java.util.ArrayList;
import java.util.List;

public class ProductOptionForm extends LinearLayout {

    private ProductOptionList optionList = null;
    private Typeface typeface;
    private Context ThisContext;
    /**
     * Starts at 1 and changes only when the QtyPicker built in GenerateQty is clicked.
     */
    private Integer SelectedQty=1;

    public ProductOptionForm(Context context) {
        this(context, null);
    }

    public ProductOptionForm(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ProductOptionForm(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ThisContext = context;
        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.START);
        typeface = Typeface.createFromAsset(ThisContext.getAssets(), "customfont.ttf");
    }

    public void SetProductOptionList(ProductOptionList POL) {
        optionList = POL;
    }

    /**
     * Matches types without regard to case. An option whose type is none of the five names adds no
     * widget. Widgets appear in the list's order.
     */
    public void GenerateForm() {
        for (int i = 0; i < optionList.size(); i++) {
            String LowerCaseType = optionList.get(i).getType().toLowerCase();

            if (LowerCaseType.equals("text"))
                GenerateText(optionList.get(i));

            if (LowerCaseType.equals("textarea"))
                GenerateTextarea(optionList.get(i));

            if (LowerCaseType.equals("radio"))
                GenerateRadio(optionList.get(i));

            if (LowerCaseType.equals("checkbox"))
                GenerateCheckBox(optionList.get(i));

            if (LowerCaseType.equals("select"))
                GenerateSelect(optionList.get(i));

        }
    }

    /**
     * A price of "false", in any case, shows the name alone. Otherwise the prefix and price are
     * added in brackets, so name "Red", prefix "+" and price "10" give "Red (+10)".
     */
    private String getNameOfProductOptionValue(ProductOptionValue POV) {
        return POV.getName() + (POV.getPrice().toLowerCase().equals("false") ? "" : " (" + POV.getPrice_prefix() + POV.getPrice() + ")");
    }


    private void GenerateLabel(ProductOption po) {
        TextView title = new TextView(ThisContext);
        title.setTypeface(typeface);
        title.setBackgroundColor(Color.TRANSPARENT);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        title.setTextColor(Color.parseColor("#" + GlobalVariables.Color_ActionBarBg));
        title.setPadding(0, 10, 0, 0);
        title.setGravity(Gravity.START);
        // A required value of exactly "1" adds an asterisk after the colon. Any other value, such
        // as "0", shows no marker.
        title.setText(po.getName() + ": " + ((po.getRequired().equals("1") ? "*" : "")));
        addView(title);
    }

    private void GenerateText(ProductOption po) {
        GenerateLabel(po);

        EditText textField = new EditText(ThisContext);
        textField.setTypeface(typeface);
        textField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        textField.setPadding(0, 0, 0, 0);
        textField.setGravity(Gravity.START);
        textField.setText(po.getValue());
        textField.setHint(po.getName());
        // The option id in the tag is what ties the widget back to its option when the list
        // exports it.
        textField.setTag(po.getProduct_option_id());
        optionList.AddElement(textField);
        addView(textField);
    }

    private void GenerateTextarea(ProductOption po) {
        GenerateLabel(po);

        EditText textArea = new EditText(ThisContext);
        textArea.setTypeface(typeface);
        textArea.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        textArea.setPadding(0, 0, 0, 0);
        textArea.setSingleLine(false);
        textArea.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        // Multi-line text input with two visible lines. IME_FLAG_NO_ENTER_ACTION makes the Enter
        // key insert a new line instead of running an editor action.
        textArea.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        textArea.setLines(2);
        textArea.setGravity(Gravity.START);
        textArea.setText(po.getValue());
        textArea.setHint(po.getName());
        textArea.setTag(po.getProduct_option_id());
        optionList.AddElement(textArea);
        addView(textArea);

    }

    private void GenerateRadio(ProductOption po) {
        GenerateLabel(po);
        RadioGroup Group = new RadioGroup(ThisContext);
        // The group carries the option id, and each button carries its own value id, so a checked
        // button names the chosen value. No button starts checked.
        Group.setTag(po.getProduct_option_id());
        for (int i = 0; i < po.product_option_value.size(); i++) {
            ProductOptionValue POV = po.product_option_value.get(i);

            RadioButton MyRB = new RadioButton(ThisContext);
            MyRB.setText(getNameOfProductOptionValue(POV));
            MyRB.setTag(POV.getProduct_option_value_id());
            MyRB.setTypeface(typeface);
            // -2 is the value of LayoutParams.WRAP_CONTENT, used for both width and height.
            Group.addView(MyRB, (new RadioGroup.LayoutParams(-2, -2)));
        }

        optionList.AddElement(Group);
        addView(Group);
    }

    private void GenerateCheckBox(ProductOption po) {
        GenerateLabel(po);
        // CheckBoxGroup is not a view. The checkboxes go straight onto this form, and the group
        // only collects them so they are registered as one element.
        CheckBoxGroup Group = new CheckBoxGroup();
        Group.setTag(po.getProduct_option_id());
        for (int i = 0; i < po.product_option_value.size(); i++) {
            ProductOptionValue POV = po.product_option_value.get(i);
            CheckBox MyCB = new CheckBox(ThisContext);
            MyCB.setText(getNameOfProductOptionValue(POV));
            MyCB.setTag(POV.getProduct_option_value_id());
            MyCB.setTypeface(typeface);
            Group.add(MyCB);
            addView(MyCB);
        }
        optionList.AddElement(Group);
    }

    private void GenerateSelect(ProductOption po) {
        GenerateLabel(po);
        Spinner spinner = new Spinner(ThisContext);
        spinner.setTag(po.getProduct_option_id());

        List<String> list = new ArrayList<String>();
        // The placeholder at position 0 shifts each value down one place, so spinner position 2
        // shows option value 1. The spinner carries only the option id, not the value ids.
        list.add(ThisContext.getString(R.string.PleaseChoose));
        for (int i = 0; i < po.product_option_value.size(); i++) {
            ProductOptionValue POV = po.product_option_value.get(i);
            list.add(getNameOfProductOptionValue(POV));
        }

        MySpinnerAdapter<String> dataAdapter = new MySpinnerAdapter<String>(ThisContext, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);

        optionList.AddElement(spinner);
        addView(spinner);
    }

    /**
     * Adds a labelled, required-looking quantity picker with range 1 to 50 that starts at 1. It is
     * not registered with optionList, so Export does not include the quantity; callers read it
     * through getSelectedQty.
     */
    private void GenerateQty() {
        ProductOption po = new ProductOption();
        po.setName(ThisContext.getString(R.string.Count));
        po.setRequired("1");

        GenerateLabel(po);
        final QtyPicker MyQty = new QtyPicker(ThisContext);
        MyQty.setTag("100");
        MyQty.setMinValue(1);
        MyQty.setMaxValue(50);
        MyQty.setCounter(1);
        MyQty.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Copies the picker's counter when the picker is clicked. Until the first click,
                // SelectedQty stays at its default of 1.
                setSelectedQty(MyQty.getCounter());
            }
        });
        addView(MyQty);
    }

    public String Export() {

        return optionList.ExportElement();
    }

    public String ExportDescription() {

        return optionList.ExportElementDescription();
    }

    public Integer getSelectedQty() {
        return SelectedQty;
    }

    public void setSelectedQty(Integer selectedQty) {
        SelectedQty = selectedQty;
    }

}
