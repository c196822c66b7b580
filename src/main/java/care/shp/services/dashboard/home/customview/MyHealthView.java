/*
 * Hosts the heart-rate, consumed and intake graphs from one inflated layout and passes data to
 * them. setHrmData loads the heart-rate list itself from the band database for the current time,
 * fills its zero gaps and hands it on. Consumed and intake data and their shared maximum come from
 * the caller. Neither list setter redraws, so setMaxValue is the call that redraws the consumed
 * and intake graphs.
 */
package care.shp.services.dashboard.home.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import care.shp.R;
import care.shp.SHPApplication;
import care.shp.model.server.GraphDataModel;

import java.util.List;

public class MyHealthView extends LinearLayout {
    private HomeHrmGraphView hrmView;
    private ConsumedGraphView consumedView;
    private IntakeGraphView intakeView;
    private Context context;
    public MyHealthView(Context context) {
        super(context);
        this.context = context;
        init();
    }
    public MyHealthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.my_health_graph_view, this, false);
        hrmView = rootView.findViewById(R.id.home_hrm_view);
        consumedView = rootView.findViewById(R.id.home_consumed_view);
        intakeView = rootView.findViewById(R.id.home_intake_view);
        addView(rootView);

    }

    public void setHrmData() {
        List<GraphDataModel> hrmList = SHPApplication.getInstance().getDB().getBand()
                .getAllHrmList(System.currentTimeMillis());
        hrmView.setHrmData(fillZeroValues(hrmList));
    }

    /**
     * Rewrites zero values in place. Each zero after a non-zero takes the latest non-zero before
     * it, and zeros before the first non-zero take that first value, so 0, 0, 80, 0, 90 becomes
     * 80, 80, 80, 80, 90. An empty or all-zero list comes back unchanged.
     */
    private List<GraphDataModel> fillZeroValues(List<GraphDataModel> hrmList) {
        boolean allValuesZero = true;
        for(GraphDataModel model: hrmList) {
            if(model.value != 0) {
                allValuesZero = false;
            }
        }
        if(!allValuesZero) {
            int firstNonZeroValue = 0, firstKeyValue = 0, firstKeyIdx = 0;
            boolean firstKeyValueNotSet = true;
            for (int i=0; i<hrmList.size(); ++i)
                if(hrmList.get(i).value != 0) {
                    if(firstKeyValueNotSet) {
                        firstKeyValue = hrmList.get(i).value;
                        firstKeyIdx = i;
                        firstKeyValueNotSet = false;
                    }
                    firstNonZeroValue = hrmList.get(i).value;
                } else {
                    // Leading zeros get 0 here and are overwritten by the loop below.
                    hrmList.get(i).value = firstNonZeroValue;
                }
            for (int i = 0; i<firstKeyIdx; ++i)
                hrmList.get(i).value = firstKeyValue;
        }
        return hrmList;
    }

    public void setConsumedData(List<GraphDataModel> consumedList) {
        consumedView.setConsumedList(consumedList);
    }
    public void setIntakeData(List<GraphDataModel> intakeDataList) {
        intakeView.setIntakeGraphList(intakeDataList);
    }
    /**
     * The Integer is unboxed, so it must not be null.
     */
    public void setMaxValue(Integer maxValue) {
        consumedView.setMaxValue(maxValue);
        intakeView.setMaxValue(maxValue);
    }
}
