// Stand-in for MaterialShowcaseView (uk.co.deanwild:materialshowcaseview), which no repository here serves.
// Written from the app's calls: a view laid over the whole activity, filled with the mask colour except for a
// circle or rectangle (plus the shape padding) around the target, with the title, content and dismiss text on
// the half of the screen away from the target. Tapping the dismiss text removes it and lets its sequence go on.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {
    private final LinearLayout textBox;
    private final TextView titleView;
    private final TextView contentView;
    private final TextView dismissView;
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View target;
    private boolean circle = true;
    private int shapePadding;
    private int maskColour = 0xDD000000;
    private boolean dismissOnTouch;
    MaterialShowcaseSequence sequence;

    MaterialShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        // the hole is cleared out of the mask, which needs a layer of its own
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        textBox = new LinearLayout(context);
        textBox.setOrientation(LinearLayout.VERTICAL);
        textBox.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        titleView.setTextColor(Color.WHITE);
        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        contentView.setTextColor(Color.WHITE);
        dismissView = new TextView(context);
        dismissView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        dismissView.setTextColor(Color.WHITE);
        dismissView.setPadding(0, padding, 0, 0);
        dismissView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        textBox.addView(titleView);
        textBox.addView(contentView);
        textBox.addView(dismissView);
        addView(textBox, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The mask takes the taps meant for the screen under it; it dismisses only when allowed to.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissOnTouch) {
                    dismiss();
                }
            }
        });
    }

    void show(ViewGroup parent) {
        boolean targetInTopHalf = true;
        if (target != null) {
            int[] at = new int[2];
            target.getLocationInWindow(at);
            targetInTopHalf = at[1] + target.getHeight() / 2 <= parent.getHeight() / 2;
        }
        ((LayoutParams) textBox.getLayoutParams()).gravity = targetInTopHalf ? Gravity.BOTTOM : Gravity.TOP;
        // The view is added all at once, with no fade; the library fades a showcase in by default
        // unless animation is turned off.
        parent.addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            return;
        }
        parent.removeView(this);
        if (sequence != null) {
            sequence.onItemDismissed();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(maskColour);
        if (target == null || !target.isShown()) {
            return;
        }
        int[] mine = new int[2];
        int[] theirs = new int[2];
        getLocationInWindow(mine);
        target.getLocationInWindow(theirs);
        float left = theirs[0] - mine[0];
        float top = theirs[1] - mine[1];
        float width = target.getWidth();
        float height = target.getHeight();
        if (circle) {
            canvas.drawCircle(left + width / 2, top + height / 2, Math.max(width, height) / 2 + shapePadding,
                    holePaint);
        } else {
            canvas.drawRect(left - shapePadding, top - shapePadding, left + width + shapePadding,
                    top + height + shapePadding, holePaint);
        }
    }

    public static class Builder {
        private final MaterialShowcaseView view;

        public Builder(Activity activity) {
            view = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setTitleText(CharSequence text) {
            view.titleView.setText(text);
            return this;
        }

        public Builder setTitleTextColor(int colour) {
            view.titleView.setTextColor(colour);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            view.contentView.setText(text);
            return this;
        }

        public Builder setContentTextColor(int colour) {
            view.contentView.setTextColor(colour);
            // The dismiss text takes the content colour here too, unlike the library, where this
            // setter colours only the content text and the dismiss text has its own colour setter.
            view.dismissView.setTextColor(colour);
            return this;
        }

        public Builder setDismissText(CharSequence text) {
            view.dismissView.setText(text);
            return this;
        }

        public Builder setDismissStyle(Typeface typeface) {
            view.dismissView.setTypeface(typeface);
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            view.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder withCircleShape() {
            view.circle = true;
            return this;
        }

        public Builder withRectangleShape() {
            view.circle = false;
            return this;
        }

        public Builder setShapePadding(int padding) {
            view.shapePadding = padding;
            return this;
        }

        public Builder setMaskColour(int colour) {
            view.maskColour = colour;
            return this;
        }

        public MaterialShowcaseView build() {
            return view;
        }
    }
}
