/*
 * Shows the post likes screen by inflating activity_post_likes and does nothing else.
 */
package in.fennevex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class PostLikesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_likes);
    }
}
