package ir.dorrora.mobilepayment.binder.activity;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.e;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import ir.dorrora.mobilepayment.R2;

/**
 * Base for screens that share a custom action bar. The title comes from the activity label, and
 * the back icon acts as the back key.
 */
public abstract class BaseActivity extends e {

    private static final boolean assertionsOff;
    private View decorView;
    private TextView titleView;

    private String titleText;
    private AppCompatImageView backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        android.support.v7.app.a_2 actionBar = e().a();
        if (!assertionsOff && actionBar == null) throw new AssertionError();
        actionBar.b();
        actionBar.a();
        actionBar.c();
        actionBar.b();

        View view = getLayoutInflater().inflate(R2.layout.zz_sep_act_actbar, null);


        actionBar.a(view);

        // The inflated bar sits inside a Toolbar. Zeroing its padding and insets lets the bar span
        // the full width.
        Toolbar parent = (Toolbar) view.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        decorView = getWindow().getDecorView();

        try {
            // The activity label must be a string resource, since a labelRes of 0 makes getString
            // throw. If the lookup fails, the title stays null and shows empty.
            titleText = getString(getPackageManager().getActivityInfo(getComponentName(), 0).labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        titleView = (TextView) decorView.findViewById(R2.id.title);

        titleView.setText(titleText);

        backButton = (AppCompatImageView) decorView.findViewById(R2.id.back_icon);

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
        int color = R2.color.zz_sep_blue;
        final Window window = this.getWindow();
        // setStatusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(android.support.v4.content.a_2.c(this, color));
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();

        // This comes right after finish so the slide-out animation replaces the default exit
        // transition.
        overridePendingTransition(R2.anim.push_right_in, R2.anim.push_right_out);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    static {
        assertionsOff = true;
    }
}
