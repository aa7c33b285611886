/*
 * Screen that shows one image full size: onCreate sets up the toolbar with an up arrow and hands
 * the URL from the img_uri extra to Glide, and pressing the up arrow closes the screen.
 */
package in.fennevex;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Shows a post's image, the "img_uri" extra, full size.
 */
public class PhotoViewActivity extends AppCompatActivity {

    private ImageView imgPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);

        Toolbar toolbar = findViewById(R.id.topHeader);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        imgPhoto = findViewById(R.id.imgPhoto);
        // Glide fetches and decodes the image off the main thread and sets it into imgPhoto once
        // it is ready, so onCreate returns before the picture appears.
        Glide.with(this)
                .load(getIntent().getStringExtra("img_uri"))
                .into(imgPhoto);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return true;
    }
}
