/*
 * Shows the app's cache size and lets the user clear it. After clearing, the size is read again
 * through CommonUtil, so the text shows what is left.
 */
package care.shp.services.menu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import care.shp.R;
import care.shp.common.base.activity.BaseActivity;
import care.shp.common.utils.CommonUtil;

public class CacheDataSettingActivity extends BaseActivity {

    private TextView cacheSizeView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cache_data_setting);
        // context must be set before setupViews, which passes it to every CommonUtil call.
        context = this;
        initActionBar(false, getString(R.string.desc_setting_cache_data));

        setupViews();
    }

    private void setupViews() {
        cacheSizeView = findViewById(R.id.textViewCacheSize);
        Button clearCacheButton = findViewById(R.id.buttonClearData);

        cacheSizeView.setText(CommonUtil.getCacheMemory(context));
        clearCacheButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing and re-reading both run inside the click handler on the main thread.
                CommonUtil.clearCacheMemory(context);
                cacheSizeView.setText(CommonUtil.getCacheMemory(context));
            }
        });
    }
}
