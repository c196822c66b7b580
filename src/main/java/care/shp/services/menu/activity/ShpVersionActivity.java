/*
 * Shows the version screen: the app version label, a license button that opens a web page, and a
 * logo that counts taps. Every fifth tap on the logo resets the counter and then either uploads
 * the local database file through the inherited request manager or opens the log screen. The
 * upload keeps its request model in a field, so the response listener can resend that same request
 * when the server reports a retry.
 */
package care.shp.services.menu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import care.shp.R;
import care.shp.common.base.activity.BaseActivity;
import care.shp.common.base.activity.WebViewActivity;
import care.shp.common.utils.CommonUtil;
import care.shp.crash.LogActivity;
import care.shp.interfaces.IHTTPListener;
import care.shp.model.server.SendDbFileModel;

import java.io.File;

public class ShpVersionActivity extends BaseActivity {

    private int clickCount;
    private SendDbFileModel dbFileModel;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_version);
        // context is assigned before initViews because the click listeners and sendDbFile build
        // their intents and requests from it.
        context = this;

        initActionBar(false, getString(R.string.version));
        initViews();
    }

    private void initViews () {
        Button licenseBtn = (Button) findViewById(R.id.btn_license);

        licenseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                Intent intent = new Intent(ShpVersionActivity.this, WebViewActivity.class);
                intent.putExtra("webUrl", "/web/setting/license.view");
                startActivity(intent);
            }
        });

        TextView mVersion = (TextView) findViewById(R.id.version_text);

        if (!"debug".equals("release") && !"poc".equals("release")) {
            mVersion.setText(String.format("V%s", CommonUtil.localAppVersion(this)));
        } else {
            mVersion.setText(String.format("V%s", CommonUtil.localAppVersion(this) + " (1)"));
        }

        ImageView logoImg = (ImageView) findViewById(R.id.logo_img);

        // Five taps on the logo either send the database file or open the log screen
        logoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                // The count lives in a field, so taps add up across clicks for the life of this
                // activity; it goes back to 0 after the fifth, so taps 10, 15 and so on trigger
                // again.
                clickCount++;

                if (clickCount == 5) {
                    if (!"debug".equals("release")) {
                        sendDbFile();
                    } else {
                        Intent intent = new Intent(context, LogActivity.class);
                        startActivity(intent);
                    }

                    clickCount = 0;
                }
            }
        });
    }

    private void sendDbFile () {
        // getDatabasePath only resolves where the database named shp.db lives; it returns a path
        // whether or not the file exists.
        File dbFile = context.getApplicationContext().getDatabasePath("shp.db");
        String path = dbFile.getPath();

        File dir = new File(path);
        // Kept in a field so httpListener can resend this very same model on a retry.
        dbFileModel = new SendDbFileModel(context, dir);
        requestManager.sendRequest(context, dbFileModel, httpListener);
    }

    private IHTTPListener httpListener = new IHTTPListener() {
        @Override
        public void onSuccess (Object data, boolean isRetry) {
            // A retry reuses the stored dbFileModel and this same listener, so retries go on until
            // a success without the retry flag or a failure.
            if (isRetry) {
                requestManager.sendRequest(context, dbFileModel, httpListener);
            } else {
                Toast.makeText(context, "DB 파일 전송 완료", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFail (String response_key, String result_code, Object response_data) {
            // Only the response key is passed to the failure dialog; the result code and response
            // data are not used.
            CommonUtil.showFailDialog(context, response_key, null);
        }
    };
}
