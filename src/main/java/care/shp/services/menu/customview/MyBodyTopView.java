/*
 * Compound header view that shows one measurement's type, value, unit and date in four text views
 * of an inflated layout. Both constructors build the child views. The four setters each only
 * update text, and any of them may be called after construction.
 */
package care.shp.services.menu.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MyBodyTopView extends LinearLayout {

    private TextView typeView;
    private TextView valueView;
    private TextView unitView;
    private TextView dateView;

    public MyBodyTopView(Context context) {
        super(context);
        initViews();
    }

    public MyBodyTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // LayoutInflater 얻기
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The layout is inflated with this view as parent, so its layout params are resolved, but
        // not attached; it is attached by addView once the text views have been looked up.
        View v = inflater.inflate(2131427457, this, false);

        dateView = (TextView)v.findViewById(2131297176);
        typeView = (TextView)v.findViewById(2131297339);
        valueView = (TextView)v.findViewById(2131297348);
        unitView = (TextView)v.findViewById(2131297340);

        addView(v);
    }

    public void setTypeText(String type) {
        typeView.setText(type);
    }

    public void setValueText(String value) {
        valueView.setText(value);
    }

    public void setUnitText(String unit) {
        unitView.setText(unit);
    }

    public void setMyBodyDate(String date){
        dateView.setText(date);
    }
}
