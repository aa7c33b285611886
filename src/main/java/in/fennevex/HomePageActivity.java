/*
 * Decides at launch between the login screen and the main menu by the session flag, then opens the
 * chosen screen on each button tap. A single click listener compares the tapped view with the six
 * button fields, so those fields must be set before listener runs. Only the two home categories
 * pass an extra; the other screens open with none.
 */
package in.fennevex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import in.fennevex.Config.SessionManager;

/**
 * The launcher. Without a logged-in session it hands over to LoginActivity; otherwise it lists the
 * screens that need no id: the homes of each category, the store, posts, transactions and the
 * password change.
 */
public class HomePageActivity extends AppCompatActivity {

    private SessionManager sessionManager;
    private Button btnOldAgeHomes, btnOrphanages, btnStore, btnPosts, btnTransactions, btnPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(this);

        // Without a session it opens LoginActivity with is_from "splash" and finishes, so back
        // does not return here. It also returns before setContentView, which leaves the buttons
        // unset.
        if (!sessionManager.isLoggedIn()) {
            Intent intent = new Intent(HomePageActivity.this, LoginActivity.class);
            intent.putExtra("is_from", "splash");
            startActivity(intent);
            finish();
            return;
        }

        setContentView(R.layout.activity_home_page);

        Toolbar toolbar = findViewById(R.id.topHeader);
        setSupportActionBar(toolbar);

        btnOldAgeHomes = findViewById(R.id.btnOldAgeHomes);
        btnOrphanages = findViewById(R.id.btnOrphanages);
        btnStore = findViewById(R.id.btnStore);
        btnPosts = findViewById(R.id.btnPosts);
        btnTransactions = findViewById(R.id.btnTransactions);
        btnPassword = findViewById(R.id.btnPassword);

        // Must come after the findViewById calls, because the listener is attached to those
        // fields.
        listener();
    }

    public void listener() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                if (view == btnOldAgeHomes || view == btnOrphanages) {
                    // PlaceListActivity reads the category: "1" old age homes, "2" orphanages.
                    intent = new Intent(HomePageActivity.this, PlaceListActivity.class);
                    intent.putExtra("category_id", view == btnOldAgeHomes ? "1" : "2");
                } else if (view == btnStore) {
                    intent = new Intent(HomePageActivity.this, StoreRequirementsActivity.class);
                } else if (view == btnPosts) {
                    intent = new Intent(HomePageActivity.this, PostListActivity.class);
                } else if (view == btnTransactions) {
                    intent = new Intent(HomePageActivity.this, TransactionsActivity.class);
                } else {
                    intent = new Intent(HomePageActivity.this, PasswordUpdateActivity.class);
                }
                // The menu stays open underneath, so back from any of these screens returns here.
                startActivity(intent);
            }
        };
        btnOldAgeHomes.setOnClickListener(onClickListener);
        btnOrphanages.setOnClickListener(onClickListener);
        btnStore.setOnClickListener(onClickListener);
        btnPosts.setOnClickListener(onClickListener);
        btnTransactions.setOnClickListener(onClickListener);
        btnPassword.setOnClickListener(onClickListener);
    }
}
