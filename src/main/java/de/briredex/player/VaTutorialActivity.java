/*
 * Shows the welcome tutorial and then opens WebViewActivity at a start address. On a first start,
 * updateGUI fills three tutorial pages and arms the open button. On any later start it opens the
 * web screen at once and closes. The address depends on the connection flag: the configured domain
 * when connected, otherwise a fixed connection-help page.
 */
package de.briredex.player;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import de.briredex.bc.player.VideoPlayerApplication;
import de.briredex.ife.va.R;
import de.briredex.videoplayer.lib.CommonTutorialActivity;
import de.briredex.videoplayer.lib.TutorialActivity;
import de.briredex.videoplayer.lib.VideoPlayerLib;
import de.briredex.videoplayer.lib.model.LanguageResource;
import de.briredex.videoplayer.lib.model.TutorialData;
import de.briredex.videoplayer.lib.utils.AppConstants;
import de.briredex.videoplayer.lib.utils.Config;

public class VaTutorialActivity extends CommonTutorialActivity {

    private RelativeLayout rootLayout;
    LanguageResource languageResource;
    /**
     * Fixed connection-help page; WebViewActivity loads the same address when its reachability
     * check fails.
     */
    private String tutorialUrl = "https://mobile.airline.example/info/experience/wireless.html?header" +
            "=false&footer=false&cmpid=howtoconnect:ife";

    /**
     * Set as the listener only by showOpenButton; finish removes the tutorial from the back stack.
     */
    private void onOpenButtonClicked(View view) {
        openUrl(tutorialUrl);
        finish();
    }

    private void openUrl(String url) {
        // The address travels in the "url" extra, which WebViewActivity reads when it sets up its
        // views.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    private void styleOpenButton() {
        openButton.setTextColor(Color.parseColor("#D6073B"));
        Typeface typefaceLight = Typeface.createFromAsset(getAssets(),"fonts/Montserrat-SemiBold.otf");
        openButton.setTypeface(typefaceLight);
        // Besides styling, stores the welcome flag, so later starts skip the tutorial pages.
        Config.getInstance(this).setBoolean("isFirstTimeWelcome", true);
    }

    private void onContinueClicked(View view) {
        // Looks up the configured domain, falling back to the "domain_constant_key" value and then
        // to a built-in default; with neither key stored, the default address is opened.
        String url = Config.getInstance(this).getString(AppConstants.DOMAIN_NAME_KEY, Config.getInstance(this).getString("domain_constant_key", "https://www.inflight-portal.example"));
        openUrl(url);
        finish();
    }

    /**
     * Replaces the continue listener set in onCreate, so the button opens the connection-help page
     * instead.
     */
    public void showOpenButton()
    {
        openButton.setVisibility(View.VISIBLE);
        openButton.setOnClickListener(this::onOpenButtonClicked);
    }

    @Override
    public String getLocalLanguage(){
        return "en";
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        languageResource = LanguageResource.getInstance(this);

        rootLayout = (RelativeLayout) findViewById(R.id.activity_tutorial);
        rootLayout.setBackgroundColor(Color.WHITE);

        // The button stays hidden until updateGUI decides its action; its default listener
        // continues to the configured domain.
        openButton.setVisibility(View.GONE);
        templateType = 1;
        TutorialActivity.BoardConnectAvailableTask task = new TutorialActivity.BoardConnectAvailableTask();
        task.execute();

        openButton.setOnClickListener(this::onContinueClicked);
    }

    @Override
    public void restartApplication(){
        VideoPlayerLib.init(getApplicationContext(), true);
        restartActivity();
    }

    @Override
    public void updateGUI(Boolean isConnected){
        // False means first start: build the tutorial pages here; otherwise skip straight to the
        // web screen.
        if(!VideoPlayerApplication.firstTimeWelcome){
            rootLayout.setBackgroundResource(R.drawable.va_background_red);
            // All three pages share the header logo and templateType; the text keys One, Two and
            // Four are used as they stand.
            tutorialDataArr = new TutorialData[]{
                new TutorialData(R.drawable.va_header_logo, -1, -1, languageResource.getValue("Video.Player.Tutorial.One.Title"), languageResource.getValue("Video.Player.Tutorial.One.Body"), templateType),
                new TutorialData(R.drawable.va_header_logo, -1, -1, languageResource.getValue("Video.Player.Tutorial.Two.Title"), languageResource.getValue("Video.Player.Tutorial.Two.Body"), templateType),
                new TutorialData(R.drawable.va_header_logo, -1, -1, languageResource.getValue("Video.Player.Tutorial.Four.Title"), languageResource.getValue("Video.Player.Tutorial.Four.Body"), templateType)};
            loadViews("fonts/Montserrat-SemiBold.otf","fonts/Montserrat-Regular.otf");
            styleOpenButton();
            setTextViewTypeface("fonts/Montserrat-SemiBold.otf","fonts/Montserrat-Regular.otf","fonts/Montserrat-Bold.otf");

            // Connected keeps the continue listener from onCreate and fades the button in; offline
            // switches it to the help page.
            if (isConnected) {

                String playText = LanguageResource.getInstance(this).getValue("Video.Player.Tutorial.Open.Button.Online.Mode");

                // Falls back to the start_now string resource when the language resource has no
                // value for the key.
                openButton.setText(playText == null ? getResources().getString(R.string.start_now) : playText);
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), android
                        .R.anim.fade_in);
                openButton.setAnimation(animation);
                openButton.setVisibility(View.VISIBLE);

            } else {
                showOpenButton();
            }

        }else {
            String url;
            if (isConnected) {
                url = Config.getInstance(this).getString(AppConstants.DOMAIN_NAME_KEY, Config.getInstance(this).getString("domain_constant_key", "https://www.inflight-portal.example"));
            } else {
                url = this.tutorialUrl;
            }
            openUrl(url);
            finish();
        }
    }

}
