// Stand-in for MaterialShowcaseView (uk.co.deanwild:materialshowcaseview), which no repository here serves.
// Written from the app's calls: shows its items over the activity one at a time, each after the config's
// delay; dismissing one shows the next. How many items were dismissed is kept in SharedPreferences under the
// sequence id, so a finished sequence does not show again and an unfinished one goes on where it stopped.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence {

    public interface OnSequenceItemShownListener {
        void onShow(MaterialShowcaseView itemView, int position);
    }

    private static final String PREFS = "showcase_sequences";

    private final Activity activity;
    private final String sequenceId;
    private final List<MaterialShowcaseView> items = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ShowcaseConfig config = new ShowcaseConfig();
    private OnSequenceItemShownListener itemShownListener;
    private int position;

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
    }

    public void setOnItemShownListener(OnSequenceItemShownListener listener) {
        itemShownListener = listener;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public void addSequenceItem(MaterialShowcaseView item) {
        item.sequence = this;
        items.add(item);
    }

    public void start() {
        position = prefs().getInt(sequenceId, 0);
        showCurrent();
    }

    /** Called by an item when its dismiss text (or, if allowed, its mask) is tapped. */
    void onItemDismissed() {
        position++;
        prefs().edit().putInt(sequenceId, position).apply();
        showCurrent();
    }

    private void showCurrent() {
        if (position >= items.size()) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                MaterialShowcaseView item = items.get(position);
                item.show((ViewGroup) activity.getWindow().getDecorView());
                if (itemShownListener != null) {
                    itemShownListener.onShow(item, position);
                }
            }
        }, config.delay);
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
