/*
 * Shows a static thank-you layout; the activity has no logic of its own beyond inflating it.
 */
package in.fennevex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ThankYouActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank_you);
    }
}
