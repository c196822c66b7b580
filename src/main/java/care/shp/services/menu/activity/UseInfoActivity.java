/*
 * Builds the usage-info menu: five rows share this activity as their click listener, and onClick
 * maps the clicked row id to an Intent, then starts it. Most rows open WebViewActivity with a
 * relative page path in the webUrl extra; the tutorial row opens TutorialActivity instead. The
 * tutorial row is hidden at setup, so its case runs only if the row is shown again.
 */
package care.shp.services.menu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import care.shp.R;
import care.shp.common.base.activity.BaseActivity;
import care.shp.common.base.activity.WebViewActivity;
import care.shp.services.auth.activity.TutorialActivity;

public class UseInfoActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_use_info);
        // Set before initViews because onClick builds its intents from context.
        context = this;

        initActionBar(false, getString(R.string.use_info));
        initViews();
    }

    private void initViews () {
        LinearLayout faqBtn = (LinearLayout) findViewById(R.id.btn_faq);
        LinearLayout noticeBtn = (LinearLayout) findViewById(R.id.btn_notice);
        LinearLayout tutorialBtn = (LinearLayout) findViewById(R.id.btn_tutorial);
        LinearLayout contactBtn = (LinearLayout) findViewById(R.id.btn_contact);
        LinearLayout deviceBtn = (LinearLayout) findViewById(R.id.btn_device);

        // The row keeps its click listener while hidden; GONE also removes it from the layout, so
        // the rows below close the gap.
        tutorialBtn.setVisibility(View.GONE);

        faqBtn.setOnClickListener(this);
        noticeBtn.setOnClickListener(this);
        tutorialBtn.setOnClickListener(this);
        contactBtn.setOnClickListener(this);
        deviceBtn.setOnClickListener(this);
    }

    @Override
    public void onClick (View v) {
        // Stays null for any id not listed below, and the null check at the end then starts
        // nothing.
        Intent intent = null;

        switch (v.getId()) {
            case R.id.btn_faq:
                intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("webUrl", "/web/setting/faqList.view");
                // setFlags replaces any flags already on the intent; SINGLE_TOP reuses a
                // WebViewActivity that is already on top of the task instead of stacking a second
                // one.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;

            case R.id.btn_notice:
                intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("webUrl", "/web/setting/noticeList.view?isMsg=false");
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;

            case R.id.btn_tutorial:
                intent = new Intent(context, TutorialActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;

            case R.id.btn_contact:
                // Unlike the other web rows, the contact page is started without the SINGLE_TOP
                // flag.
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("webUrl", "/web/setting/contactUs.view");
                break;

            case R.id.btn_device:
                intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("webUrl", "/web/setting/deviceManual.view");
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
        }

        if(intent != null)
            startActivity(intent);
    }
}
