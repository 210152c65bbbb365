/*
 * Base screen for the app's activities: it swaps the default action bar for a custom bar whose
 * title and back icon come from one inflated layout. onCreate builds that bar, fills the title
 * from the activity's manifest label and wires the back icon to onBackPressed. onResume tints the
 * status bar on newer platforms, and onBackPressed closes the screen with a slide-out animation.
 */
package ir.dorrora.mobilepayment.binder.activity;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import ir.dorrora.mobilepayment.R;

public abstract class BaseActivity extends AppCompatActivity {

    private static final boolean assertionsOff;
    private View decorView;
    private TextView titleView;

    private String titleText;
    private AppCompatImageView backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requesting the action bar feature before any content is set makes sure
        // getSupportActionBar returns a bar for the custom view to go into.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        ActionBar actionBar = getDelegate().getSupportActionBar();
        if (!assertionsOff && actionBar == null) throw new AssertionError();
        // The built-in title and home parts are hidden so that only the custom view shows.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        View view = getLayoutInflater().inflate(R.layout.zz_sep_act_actbar, null);


        actionBar.setCustomView(view);

        // After setCustomView the inflated view sits inside the Toolbar, so its parent can be
        // cast; zeroing padding and content insets lets the custom bar span the full width.
        Toolbar parent = (Toolbar) view.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);

        // Keeps the soft keyboard hidden when the screen first opens, even if a field takes focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        decorView = getWindow().getDecorView();

        // The title is the label resource declared for this activity; if the lookup fails,
        // titleText keeps its earlier value, which is null on a first create.
        try {
            titleText = getString(getPackageManager().getActivityInfo(getComponentName(), 0).labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        titleView = (TextView) decorView.findViewById(R.id.title);

        titleView.setText(titleText);

        backButton = (AppCompatImageView) decorView.findViewById(R.id.back_icon);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar
        // color.
        int color = R.color.zz_sep_blue;
        final Window window = this.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, color));
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();

        // The slide animation is applied after finish so it replaces the default closing
        // transition.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    static {
        assertionsOff = true;
    }
}
