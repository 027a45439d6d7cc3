/*
 * Fades and scales the splash logo in and copies the saved session cookies and user id into static
 * fields of the HTTP helper. When the one-second animation ends, it opens the next screen chosen
 * from two preference flags. With isAppUpdated true, it goes to GeneralInfoActivity with action 1
 * if isAppStopped is set, and to MainActivity otherwise. With isAppUpdated false, it goes to
 * GeneralInfoActivity with action 2.
 */
package com.syvatro.quista;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;

import com.syvatro.quista.ui.GeneralInfoActivity;

import app.listeners.BaseThemedActivity;
import app.core.CharShifter;
import app.core.InstagramHttp;
import app.prefs.PrefsHelper;

public class SplashActivity
        extends BaseThemedActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        final ImageView logo = findViewById(R.id.splash_screen_logo);
        SharedPreferences prefs = PrefsHelper.getPreferences(getApplicationContext());
        Context appCtx = this.getApplicationContext();
        String previousCookies = InstagramHttp.cachedCookies;
        SharedPreferences cookiePrefs = PrefsHelper.getPreferences(appCtx);
        // Both values are read from preferences and passed through CharShifter with a shift of 1
        // before use. A missing key passes null as the argument.
        InstagramHttp.cachedCookies = CharShifter.shiftChars(cookiePrefs.getString("cookiesStore", null), 1);
        InstagramHttp.cachedUserId = CharShifter.shiftChars(cookiePrefs.getString("userInfo", null), 1);
        final int GENERAL_INFO_ACTIVITY_ACTION = 1;
        final int HOME_DELETE_REQ_ACTION = 2;
        final String ACTION = " com.syvatro.quista.ui.launchAs";
        // The defaults are isAppUpdated true and isAppStopped false, so a run with neither key
        // stored goes to MainActivity.
        boolean appUpdateFlag = prefs.getBoolean("isAppUpdated", true);
        boolean appStopped = prefs.getBoolean("isAppStopped", false);
        if(appUpdateFlag)
        {
            // Animates to full opacity and normal scale over 1000 ms. The logo is made visible
            // only when the animation starts.
            logo.animate().alpha(1f).scaleX(1.0f).scaleY(1.0f)
                    .setDuration(1000).setListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                    super.onAnimationStart(animation);
                    logo.setVisibility(ImageView.VISIBLE);
                }
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    super.onAnimationEnd(animation);
                    // If the activity was destroyed or is finishing by the time the animation
                    // ends, no next screen is started.
                    if((SplashActivity.this).isDestroyed() || SplashActivity.this.isFinishing()) return;
                    if(appStopped)
                    {
                        Intent intent = new Intent(getApplicationContext(), GeneralInfoActivity.class);
                        // The extra key is the ACTION string exactly as written. Value 1 marks
                        // this path and value 2 the non-updated path.
                        intent.putExtra(ACTION, GENERAL_INFO_ACTIVITY_ACTION);
                        startActivity(intent);
                        // finish() takes the splash off the back stack, so pressing back from the
                        // next screen does not return to it.
                        finish();
                    }
                    else
                    {
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        }
        else
        {
            logo.animate().alpha(1f).scaleX(1.0f).scaleY(1.0f).setDuration(1000).setListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                    super.onAnimationStart(animation);
                    logo.setVisibility(ImageView.VISIBLE);
                }
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    super.onAnimationEnd(animation);
                    if((SplashActivity.this).isDestroyed() || SplashActivity.this.isFinishing()) return;
                    Intent intent = new Intent(getApplicationContext(), GeneralInfoActivity.class);
                    intent.putExtra(ACTION, HOME_DELETE_REQ_ACTION);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }
}
