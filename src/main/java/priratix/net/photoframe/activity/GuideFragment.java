package priratix.net.photoframe.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import priratix.net.photoframe.R;

/**
 * The first-run guide. Its button ends it with RESULT_OK; back leaves it with RESULT_CANCELED.
 */
public class GuideFragment extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.bt_guide_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_OK tells the caller the guide was gone through; leaving by back keeps the
                // default RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
