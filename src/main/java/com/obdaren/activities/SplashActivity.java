/*
 * Shows a welcome screen whose background is two pan-and-zoom image views inside a ViewSwitcher,
 * along with a button that routes the user onward. Both image views report to this activity, so
 * one shared counter counts finished transitions from either view, and every third one flips the
 * switcher. The button picks its destination from the stored member record and the saved
 * current_screen value.
 */
package com.obdaren.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.obdaren.R;
import com.obdaren.preference.MemberPreference;
import com.obdaren.preference.ScreenPreference;
import com.obdaren.utils.Font;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.flaviofaria.kenburnsview.RandomTransitionGenerator;
import com.flaviofaria.kenburnsview.Transition;

public class SplashActivity extends AppCompatActivity implements KenBurnsView.TransitionListener {
    /**
     * Transitions are counted across both image views, because both register this activity as
     * their listener.
     */
    private static final int TRANSITIONS_TO_SWITCH = 3;
    Context context;
    private ViewSwitcher mViewSwitcher;
    private int mTransitionsCount = 0;

    private void startAnimation(){
        TextView textViewWelcome = (TextView)findViewById(R.id.welcome_txt);
        textViewWelcome.setTypeface(Font.getFontRobotoThin(this));

        mViewSwitcher = (ViewSwitcher)findViewById(R.id.splash_view_switcher);
        KenBurnsView mKenBurns = (KenBurnsView)findViewById(R.id.bg_image);
        mKenBurns.setTransitionListener(this);
        KenBurnsView mKenBurns1 = (KenBurnsView)findViewById(R.id.bg_image1);
        mKenBurns1.setTransitionListener(this);

        // A single generator drives both views, giving each transition 15000 ms with
        // accelerate-then-decelerate easing.
        final RandomTransitionGenerator generator = new RandomTransitionGenerator(15000, new AccelerateDecelerateInterpolator());

        mKenBurns.setTransitionGenerator(generator);
        mKenBurns1.setTransitionGenerator(generator);

        Button btnGetStart = (Button)findViewById(R.id.btn_get_start);
        btnGetStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = null;
                // The activity is finished before the next one starts, which removes the splash
                // from the back stack.
                finish();

                // With no saved member the user goes to login. With one, current_screen picks the
                // screen, and an empty or unknown value falls back to sign-up.
                if(MemberPreference.getMember(context) != null) {
                    if(ScreenPreference.getScreenStatePref(context).getString("current_screen", "").equals("verification")){
                        intent = new Intent(SplashActivity.this, MemberVerificationActivity.class);
                    }else if(ScreenPreference.getScreenStatePref(context).getString("current_screen", "").equals("profile")){
                        intent = new Intent(SplashActivity.this, ProfileActivity.class);
                    }else if(ScreenPreference.getScreenStatePref(context).getString("current_screen", "").equals("image_upload")){
                        intent = new Intent(SplashActivity.this, UploadImageActivity.class);
                    }else if(ScreenPreference.getScreenStatePref(context).getString("current_screen", "").equals("finished")){
                        intent = new Intent(SplashActivity.this, PhotoAlbumActivity.class);
                    }else {
                        intent = new Intent(SplashActivity.this, SignUpActivity.class);
                    }
                } else{
                    intent = new Intent(SplashActivity.this, LoginActivity.class);
                }
                // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing instance of the
                // target, so no duplicate stacks up.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        context = getApplicationContext();

        startAnimation();
    }

    /**
     * Transition starts need no action; only ends are counted.
     */
    @Override
    public void onTransitionStart(Transition transition) {

    }

    @Override
    public void onTransitionEnd(Transition transition) {
        // The count goes 1, 2, 3, and at 3 the switcher shows the other view and the count resets
        // to 0.
        mTransitionsCount++;
        if (mTransitionsCount == TRANSITIONS_TO_SWITCH) {
            mViewSwitcher.showNext();
            mTransitionsCount = 0;
        }
    }
}
