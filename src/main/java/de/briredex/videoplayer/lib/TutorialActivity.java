/*
 * Shows a paged tutorial that advances on a timer, colors its controls from downloaded theme
 * values, and checks whether the configured server answers. onCreate binds the views and default
 * resources. A caller must then set tutorialDataArr and call loadViews, which creates the adapter,
 * the page indicator, the swipe handler and the first timed swipe. onResume registers for resource
 * broadcasts and starts the language and theme loads, whose callbacks refresh the visible page or
 * reapply the colors. A long press on the change-domain button opens a dialog that saves URLs to
 * Config and clears cached resources when a URL changes. BoardConnectAvailableTask requests the
 * configured domain and hides the open button when it does not answer.
 */
package de.briredex.videoplayer.lib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import de.briredex.videoplayer.lib.fragment.TutorialFragment;
import de.briredex.videoplayer.lib.model.LanguageResource;
import de.briredex.videoplayer.lib.model.ThemeResource;
import de.briredex.videoplayer.lib.model.TutorialData;
import de.briredex.videoplayer.lib.receiver.ResourceReceiver;
import de.briredex.videoplayer.lib.service.LanguageResourceService;
import de.briredex.videoplayer.lib.service.LogEventService;
import de.briredex.videoplayer.lib.service.ThemeResourceService;
import de.briredex.videoplayer.lib.utils.AppConstants;
import de.briredex.videoplayer.lib.utils.Config;
import de.briredex.videoplayer.lib.utils.DrawableUtils;
import de.briredex.videoplayer.lib.utils.IFEAccessSocketListener;
import de.briredex.videoplayer.lib.utils.PAStateSocketListener;

import mivevan.ge;
import mivevan.kh;
import mivevan.km;
import mivevan.kr;
import mivevan.me;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Acts as the long-click handler, the pager callback target and the resource download callback, so
 * one instance is passed to all three sources.
 */
public class TutorialActivity extends AppCompatActivity implements View.OnLongClickListener, ViewPager.f, ResourceReceiver.Callback {
    private static final String LOG_TITLE = "Tutorial Activity";
    private static final String TAG = "TutorialActivity";

    /**
     * Delay in milliseconds before an automatic swipe, so a page stays visible for 7 seconds while
     * the pager is idle.
     */
    protected static final long SWIPE_DURATION = 7000;
    /**
     * Message code for the handler; onPageScrollStateChanged removes pending messages by this code
     * to restart the timer.
     */
    private static final int SWIPE_FRAGMENT    = 1;

    private RadioGroup rgPageIndicator;
    private ViewPager  viewPager;
    public  int        templateType;

    /**
     * Must be assigned before loadViews, since the adapter takes its page count from the array
     * length and loadViews uses it as the offscreen limit.
     */
    public TutorialData[] tutorialDataArr;

    /**
     * Updated only in onPageSelected; currentPosition decides whether an idle pager sits on the
     * last page.
     */
    private int     prevPosition;
    private int     currentPosition;
    /**
     * Together with prevState, tracks the last two scroll states so a drag that ends directly in
     * idle can be detected.
     */
    protected int currentState;
    protected int prevState;
    private   Handler handler;

    private ProgressDialog  progressDialog;
    private ResourceReceiver resourceReceiver;
    /**
     * Set in onDestroy and read by BoardConnectAvailableTask so a result arriving after
     * destruction touches no views.
     */
    public  boolean          mIsDestroyed;
    private ImageView        titleImageView;
    
    /**
     * Holds the result of the last connectivity check and stays false until
     * BoardConnectAvailableTask finishes.
     */
    protected boolean serverConnected = false;
    protected Button  openButton;

    /**
     * Keeps one fragment per position in fragmentsList, so the typeface, logo and language updates
     * reach the same instances the pager shows.
     */
    public class TutorialPagerAdapter extends kr {

        /**
         * Read once at construction, so later changes to tutorialDataArr do not change the page
         * count of an existing adapter.
         */
        int fragmentCount;
        private HashMap<Integer, kh> fragmentsList = new HashMap<>();
        private String titleTypeface;
        private String descTypeface;

        /**
         * Leaves both typeface names null, and getItem then puts null under the typeface argument
         * keys.
         */
        public TutorialPagerAdapter(final km fm) {
            super(fm);
            fragmentCount = tutorialDataArr.length;
        }

        public TutorialPagerAdapter(final km fm, final String titleTypeface,
                                    final String descTypeface) {
            super(fm);
            fragmentCount = tutorialDataArr.length;
            this.titleTypeface = titleTypeface;
            this.descTypeface = descTypeface;
        }

        @Override
        public int getCount() {
            return fragmentCount;
        }

        /**
         * Creates a fragment only on the first request for a position, giving it that page's data
         * and the typeface names as arguments; later calls return the cached instance.
         */
        @Override
        public kh getItem(final int position) {

            kh fragment;
            if (fragmentsList.get(position) == null) {
                Bundle args = new Bundle();
                fragment = new TutorialFragment();
                args.putParcelable("tutorial_data_key", tutorialDataArr[position]);
                args.putString("titleTypeface", titleTypeface);
                args.putString("descTypeface", descTypeface);
                args.putParcelable("tutorial_data_key", tutorialDataArr[position]);
                fragment.setArguments(args);
                fragmentsList.put(position, fragment);
            }

            return fragmentsList.get(position);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // The pager may show a fragment that the fragment manager restored, not one from
            // getItem, so the cache keeps the instance shown.
            final kh fragment = (kh) super.instantiateItem(container, position);
            fragmentsList.put(position, fragment);
            return fragment;
        }
    }

    /**
     * Returns only the language part of the default locale, such as "en" or "de", which is then
     * passed to the language loader.
     */
    protected String getLocalLanguage() {
        final String language = Locale.getDefault().getLanguage();
        Log.i(LOG_TITLE, "Default language: " + language);
        return language;
    }

    /**
     * Bound to the main looper so the page change in handleMessage runs on the UI thread; the next
     * swipe is queued by onPageScrollStateChanged when the pager becomes idle again.
     */
    private void initHandler() {
        handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                if (msg.what == SWIPE_FRAGMENT) {
                    // Wraps around after the last page: with three pages, a message at index 2
                    // moves to index 0, and at index 1 it moves to index 2.
                    if (viewPager.getCurrentItem() < viewPager.getAdapter().getCount() - 1) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    }
                    else {
                        viewPager.setCurrentItem(0);
                    }
                }
            }
        };
    }

    /**
     * Listens for both the language and the theme action with one filter, and adds this activity
     * as a callback before the receiver is passed to me.a(this).a.
     */
    private void registerResourceReceiver() {
        final IntentFilter localeChangeIntentFilter = new IntentFilter(
                "action_langauge_received");
        localeChangeIntentFilter.addAction("action_theme_received");
        resourceReceiver.addCallBack(this);
        me.a(this).a(resourceReceiver, localeChangeIntentFilter);
    }

    /**
     * Deletes from the app files directory every file whose name has one of the three resource
     * prefixes; other files are left in place.
     */
    private void removeAllFiles() {
        final File outputDir = getFilesDir();
        for(File f: outputDir.listFiles()) {
            if (f.getName().startsWith("AppLanguage_") ||
                    f.getName().startsWith("Theme_") ||
                    f.getName().startsWith("logo_image_")) {
                Log.i("Files", "Remaining files: " + deleteFile(f.getName()));
            }
        }
    }

    /**
     * Clears the saved theme key, both resource singletons and their files, so the next loads
     * begin from the defaults after a server URL changes.
     */
    private void restoreData() {
        Config.getInstance(this).setString("current_theme_key", null);
        ThemeResource.removeInstance();
        LanguageResource.removeInstance();
        removeAllFiles();
    }

    /**
     * For English, the selected language is cleared and initText runs at once, but the load is
     * still started for every language, English included.
     */
    private void startLanguageResourceLoadService() {
        final String localLanguage = getLocalLanguage();
        if (localLanguage.compareTo("en") == 0) {
            LanguageResource.getInstance(this).setCurrentLangaugeSelected(null);
            initText();
        }
        final LanguageResourceService languageResourceService = new LanguageResourceService(
                getApplicationContext());
        languageResourceService.loadResources(localLanguage);
    }

    /**
     * Starts a theme load only when a theme key is saved and a theme is already selected; in all
     * other cases it returns without loading.
     */
    private void startThemeResourceLoadService() {
        final String currentThemeSelectedKey = Config.getInstance(this)
                .getString("current_theme_key", null);
        if (currentThemeSelectedKey == null) {
            return;
        }
        // Check if resource is already selected.
        if (ThemeResource.getInstance(this).getCurrentThemeSelected() == null) {
            return;
        }

        final ThemeResourceService themeResourceService = new ThemeResourceService(
                getApplicationContext());
        themeResourceService.loadResources(currentThemeSelectedKey);
    }

    /**
     * Undoes registerResourceReceiver in reverse order; onDestroy catches the
     * IllegalArgumentException this can throw when the receiver is not registered.
     */
    private void unregisterResourceReceiver() {
        resourceReceiver.removeCallback(this);
        me.a(this).a(resourceReceiver);
    }

    /**
     * Callback function to be notified about download of language file.
     */
    @Override
    public void resourceFileDownloaded() {
        // Update UI.
        Log.i(LOG_TITLE, "Current language: " +
                LanguageResource.getInstance(this).getCurrentLangaugeSelected());
        // The refresh is posted to the UI thread, and only the fragment at the current position is
        // repopulated; getItem returns the cached instance for it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (viewPager.getAdapter() != null) {
                    final TutorialFragment fragment = (TutorialFragment) ((TutorialPagerAdapter)viewPager
                            .getAdapter()).getItem(viewPager.getCurrentItem());
                    fragment.populateData();
                }
            }
        });
    }

    /**
     * Callback function to be notified about download of theme file.
     */
    @Override
    public void themeFileDownloaded() {
        // Reapplies all theme colors to the indicator buttons and the open button after a new
        // theme file arrives.
        initTheme();
    }

    /**
     * Starts the package launch intent with FLAG_ACTIVITY_CLEAR_TOP, which clears activities above
     * the launch activity in the task.
     */
    protected void restartActivity() {
        final Intent launchIntent = getPackageManager().getLaunchIntentForPackage(
                getPackageName());
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(launchIntent);
    }

    /**
     * Empty here and called after the domain dialog's OK handling, so an overriding class decides
     * how to restart.
     */
    protected void restartApplication() {
    }


    /**
     * Its return value is written into the domain field when the field title in the domain dialog
     * is long-pressed.
     */
    public String getDebugDomainUrl() {
        return "";
    }

    /**
     * Empty hook called by BoardConnectAvailableTask after it hides the open button because the
     * server did not answer.
     */
    public void handleOpenButtonWhenDisconnected() { }

    /**
     * The indicator buttons are restyled only when both the selected and the deselected color are
     * present; the open button color is applied on its own.
     */
    public void initTheme() {
        String colorStr = ThemeResource.getInstance(this).getValue("Video.Player.Tutorial.Pager.Indicator.Selected.Color");

        if (colorStr != null) {
            final GradientDrawable selectedShape = (GradientDrawable) ge
                    .a_5(this, R.drawable.circle2);
            selectedShape.setColor(DrawableUtils.getColor(colorStr));
            final StateListDrawable stateListDrawable = new StateListDrawable();

            if (selectedShape != null) {
                // The checked state must be added before the empty state set, because a
                // StateListDrawable uses the first matching entry and the empty set matches every
                // state.
                stateListDrawable.addState(new int[] { android.R.attr.state_checked },
                        selectedShape);
            }

            colorStr = ThemeResource.getInstance(this).getValue("Video.Player.Tutorial.Pager.Indicator.Deselected.Color");

            if (colorStr != null) {

                final GradientDrawable deselectedShape = (GradientDrawable) ge
                        .a_5(this, R.drawable.circle1);
                deselectedShape.setColor(DrawableUtils.getColor(colorStr));

                if (deselectedShape != null) {
                    stateListDrawable.addState(new int[0], deselectedShape);
                }

                // Each button gets its own copy from the constant state, so checking one button
                // does not change the drawable state shown by the others.
                for (int i = 0; i < rgPageIndicator.getChildCount(); i++) {
                    ((RadioButton) rgPageIndicator.getChildAt(i)).setButtonDrawable(stateListDrawable.getConstantState()
                            .newDrawable());
                }

            }
        }

        // Read independently of the indicator colors, so the open button can be colored even when
        // no indicator color is set.
        colorStr = ThemeResource.getInstance(this).getValue("Video.Player.Tutorial.OpenBtn.Color");
        if (colorStr != null) {
            openButton.setBackgroundColor(DrawableUtils.getColor(colorStr));
        }

    }
    
    /**
     * Empty hook called after every connectivity check, before the overload that receives the
     * result.
     */
    public void updateGUI() {
    	
    }
    
    public void updateGUI(Boolean connected) {
    	
    }

    /**
     * Only logs the scroll progress; the timer and wrap-around logic live in
     * onPageScrollStateChanged.
     */
    @Override
    public void onPageScrolled(final int position, final float positionOffset,
                               final int positionOffsetPixel) {
        Log.i(LOG_TITLE, "Position: " + position + " PositionOffset: " + positionOffset
                + " PositionOffsetPixel: " + positionOffsetPixel);
    }

    /**
     * Radio button ids equal their page index from initPageIndicator, so check(position) selects
     * the matching indicator; with one page no buttons exist and nothing is selected.
     */
    @Override
    public void onPageSelected(final int position) {
        Log.i(LOG_TITLE, "Position: " + position);
        prevPosition = currentPosition;
        currentPosition = position;
        rgPageIndicator.check(position);
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
        // Any state change cancels the pending swipe, so a user drag restarts the timer instead of
        // skipping a page just after it.
        handler.removeMessages(SWIPE_FRAGMENT);
        Log.i(LOG_TITLE, " State idle: 0");
        Log.i(LOG_TITLE, " State Dragging: 1");
        Log.i(LOG_TITLE, " State Settling: 2");

        Log.i(LOG_TITLE, " State: " + state);

        prevState = currentState;
        currentState = state;

        // 0 = idle, 1 = dragging
        if ((currentState == 0)
                && (prevState == 1)
                && (currentPosition == viewPager.getAdapter()
                .getCount() - 1)) {
            viewPager.setCurrentItem(0);
        }

        // Restarts the full seven-second countdown each time the pager becomes idle, including
        // after automatic swipes.
        if (currentState == 0) {
            handler.sendEmptyMessageDelayed(SWIPE_FRAGMENT, SWIPE_DURATION);
        }

    }

    /**
     * Adds one radio button per page with ids 0 to count minus 1 and horizontal margins from a
     * dimension resource; for a single page the group is hidden instead.
     */
    public void initPageIndicator() {

        if (viewPager.getAdapter().getCount() > 1) {
            rgPageIndicator.setVisibility(View.VISIBLE);

            for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                final RadioButton rb = new RadioButton(this);
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(getResources().getDimensionPixelSize(R.dimen.page_indicator_margin), 0,
                        getResources().getDimensionPixelSize(R.dimen.page_indicator_margin), 0);
                rb.setId(i);
                rgPageIndicator.addView(rb);
                rb.setLayoutParams(params);
            }
        }
        else {
            rgPageIndicator.setVisibility(View.GONE);
        }

    }

    /**
     * Empty hook called when the local language is English, before the language load starts.
     */
    public void initText() {
    	
    }

    /**
     * Uses descTypeface for the open button as well, and goes through getItem for every page, so
     * fragments not yet shown are created, cached and styled too.
     */
    public void setTextViewTypeface(final String titleTypeface, final String descTypeface) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {


                final Typeface fontTypeface = Typeface.createFromAsset(
                        getAssets(),
                        descTypeface);

                openButton.setTypeface(fontTypeface);

                if (viewPager.getAdapter() != null) {


                    for (int i = 0; i < viewPager.getAdapter()
                            .getCount(); i++) {
                        final TutorialFragment fragment = (TutorialFragment) ((TutorialPagerAdapter)viewPager
                                .getAdapter()).getItem(i);
                        if (fragment != null) {
                            fragment.setTextViewTypeface(titleTypeface, descTypeface, TutorialActivity.this);
                        }
                    }

                }

            }
        });
    }

    /**
     * Same as the two-argument version except that the open button gets its own buttonTypeface
     * asset.
     */
    public void setTextViewTypeface(final String titleTypeface, final String descTypeface, final String buttonTypeface) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {


                final Typeface fontTypeface = Typeface.createFromAsset(
                        getAssets(),
                        buttonTypeface);

                openButton.setTypeface(fontTypeface);

                if (viewPager.getAdapter() != null) {


                    for (int i = 0; i < viewPager.getAdapter()
                            .getCount(); i++) {
                        final TutorialFragment fragment = (TutorialFragment) ((TutorialPagerAdapter)viewPager
                                .getAdapter()).getItem(i);
                        if (fragment != null) {
                            fragment.setTextViewTypeface(titleTypeface, descTypeface, TutorialActivity.this);
                        }
                    }

                }

            }
        });
    }

    /**
     * Passes the size to every page's fragment on the UI thread, creating and caching any fragment
     * that getItem has not made yet.
     */
    public void setLogoImageDimension(final int height, final int width) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (viewPager.getAdapter() != null) {
                    for (int i = 0; i < viewPager.getAdapter()
                            .getCount(); i++) {
                        final TutorialFragment fragment = (TutorialFragment) ((TutorialPagerAdapter)viewPager
                                .getAdapter()).getItem(i);
                        if (fragment != null) {
                            fragment.setLogoImageDimension(height, width);
                        }
                    }
                }
            }
        });
    }

    /**
     * Called from onCreate so both views exist before loadViews and the page callbacks use them.
     */
    public void initViews() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        rgPageIndicator = (RadioGroup) findViewById(R.id.rg_page_indicator);
    }

    /**
     * The adapter is set before initPageIndicator because the indicator reads its count; the
     * buttons must exist before check(0) and initTheme, and initHandler must run before the first
     * delayed swipe is sent.
     */
    public void loadViews() {
        viewPager.setAdapter(new TutorialPagerAdapter(getSupportFragmentManager()));
        viewPager.a(this);
        initPageIndicator();
        viewPager.setCurrentItem(0);
        rgPageIndicator.check(0);
        // Keeps every page alive, so the fragment instances updated through getItem stay the ones
        // attached to the pager.
        viewPager.setOffscreenPageLimit(tutorialDataArr.length);
        initHandler();
        initTheme();
        handler.sendEmptyMessageDelayed(SWIPE_FRAGMENT, SWIPE_DURATION);
    }

    /**
     * Same steps as loadViews, but the adapter passes the two typeface names to each fragment it
     * creates.
     */
    public void loadViews(final String titleTypeface, final String descTypeface) {
        viewPager.setAdapter(new TutorialPagerAdapter(getSupportFragmentManager(),
                titleTypeface, descTypeface));
        viewPager.a(this);
        initPageIndicator();
        viewPager.setCurrentItem(0);
        rgPageIndicator.check(0);
        viewPager.setOffscreenPageLimit(tutorialDataArr.length);
        initHandler();
        initTheme();
        handler.sendEmptyMessageDelayed(SWIPE_FRAGMENT, SWIPE_DURATION);
    }

    /**
     * Empty; clicks on the open button are handled by the listener set in onCreate.
     */
    public void onClick(final View view) {


    }

    /**
     * Resources get their defaults here, but the receiver is only registered in onResume, and the
     * pager stays empty until loadViews is called.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        mIsDestroyed = false;
        titleImageView = (ImageView) findViewById(R.id.iv_title_image);
        openButton = (Button) findViewById(R.id.open_button);
        String openBtnStr = LanguageResource.getInstance(this)
                    .getValue("Video.Player.Tutorial.Open.Button.Online.Mode");
        // Falls back to the start_now string resource when the language resource has no value for
        // this key.
        openButton.setText(openBtnStr == null ? getResources().getString(R.string.start_now) : openBtnStr);
        // The domain comes from DOMAIN_NAME_KEY, else from domain_constant_key, else from the
        // built-in default; it is opened with a view intent and this activity finishes.
        openButton.setOnClickListener(view -> {
            final String domainUrl = Config.getInstance(TutorialActivity.this)
                    .getString(AppConstants.DOMAIN_NAME_KEY, Config.getInstance(TutorialActivity.this)
                            .getString("domain_constant_key", "https://www.portal.example"));
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(domainUrl)));
            finish();
        });

        ((Button) findViewById(R.id.btn_change_domain)).setOnLongClickListener(TutorialActivity.this);

        // Created here so both registerResourceReceiver and unregisterResourceReceiver work on the
        // same receiver instance.
        resourceReceiver = new ResourceReceiver();
        LanguageResource.getInstance(this).setDefaultResource(this);
        ThemeResource.getInstance(this).setDefaultResource(this);
        initViews();
    }

    @Override
    public void onDestroy() {

        // Dismissing here keeps a progress dialog from outliving the activity window.
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Set before unregistering, so a connectivity task finishing later returns early in
        // onPostExecute.
        mIsDestroyed = true;
        try {
            unregisterResourceReceiver();
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TITLE,
                    "Exception: " + e.toString());
        }
        super.onDestroy();

    }

    /**
     * Consumes the long click only for the change-domain button; for any other view it returns
     * false so normal handling continues.
     */
    @Override
    public boolean onLongClick(final View v) {
        if (v.getId() == R.id.btn_change_domain) {
            taskBeforeDomainPopUp();
            showChangeDomainPopUp();
            return true;
        }
        return false;
    }

    /**
     * Registers before starting the loads, so their completion broadcasts can reach
     * resourceReceiver.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerResourceReceiver();
        startLanguageResourceLoadService();
        startThemeResourceLoadService();
    }

    /**
     * Each field is prefilled from Config, and on OK each one goes to setNewUrl with the value
     * read when the dialog opened, followed by a log service update, listener resets and
     * restartApplication.
     */
    public void showChangeDomainPopUp() {
        final AlertDialog.Builder alertboxBuilder = new AlertDialog.Builder(this);
        alertboxBuilder.setTitle(R.string.change_urls);
        alertboxBuilder.setMessage(R.string.change_domain_msg);
        // Set up the input
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.configuration_modal_layout, null);
        final EditText changeDomain = (EditText) dialogView.findViewById(R.id.tiet_change_domain);
        final EditText changeLogDomain = (EditText) dialogView.findViewById(R.id.tiet_change_log_event_url);
        final EditText changePAInterval = (EditText) dialogView.findViewById(R.id.tiet_pa_interval);
        final EditText changeCASDomain = (EditText) dialogView.findViewById(R.id.tiet_cas_url);
        final CheckBox ife_access_checkbox = (CheckBox) dialogView.findViewById(R.id.cb_ife_access);
        (dialogView.findViewById(R.id.tiet_change_domain_title)).setOnLongClickListener(view -> {
            String url = getDebugDomainUrl();
            changeDomain.setText(url);
            return true;
        });

        // The checkbox defaults to true and writes Config on every toggle, so its change is kept
        // even when the dialog is cancelled.
        boolean isIfeAccessEnabled = Config.getInstance(this).getBoolean("ife_access_enabled_key",
                true);
        ife_access_checkbox.setChecked(isIfeAccessEnabled);

        ife_access_checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Config.getInstance(TutorialActivity.this).setBoolean("ife_access_enabled_key", isChecked);
        });

        final String domainUrl = Config.getInstance(this).getString(AppConstants.DOMAIN_NAME_KEY,
                        Config.getInstance(this).getString("domain_constant_key",
                                "https://www.portal.example"));
        final String logUrl = Config.getInstance(this).getString("log_url_key", null);
        final String paDomainUrl = Config.getInstance(this).getString("pa_domain_key", null);
        final String casUrl = Config.getInstance(this).getString("cas_domain_key", null);
        alertboxBuilder.setView(dialogView);

        // The domain field stays empty while the saved domain equals domain_constant_key, ignoring
        // case, so only a custom domain is shown.
        if ((domainUrl != null)
                && !domainUrl
                .equalsIgnoreCase(Config.getInstance(this)
                        .getString("domain_constant_key",
                                "https://www.portal.example"))) {
            changeDomain.setText(domainUrl);
        }

        if (logUrl != null) {
            changeLogDomain.setText(logUrl);
        }

        if (paDomainUrl != null) {
            changePAInterval.setText(paDomainUrl);
        }

        if (casUrl != null) {
            changeCASDomain.setText(casUrl);
        }

        alertboxBuilder.

                setPositiveButton("OK", (dialog, which) -> {
                    String domainUrlEntered = changeDomain.getText().toString();
                    String logUrlEntered = changeLogDomain.getText().toString();
                    String paDomainUrlEntered = changePAInterval.getText().toString();
                    String casUrlEntered = changeCASDomain.getText().toString();

                    setNewUrl(domainUrlEntered, domainUrl, AppConstants.DOMAIN_NAME_KEY);
                    setNewUrl(logUrlEntered, logUrl, "log_url_key");
                    setNewUrl(paDomainUrlEntered, paDomainUrl, "pa_domain_key");
                    setNewUrl(casUrlEntered, casUrl, "cas_domain_key");

                    LogEventService.getInstance(TutorialActivity.this).requestUrlIsChanged();

                    PAStateSocketListener.getInstance(TutorialActivity.this)
                            .reset(TutorialActivity.this);
                    IFEAccessSocketListener.getInstance(TutorialActivity.this)
                            .reset(TutorialActivity.this);
                    restartApplication();

                });
        alertboxBuilder.

                setNegativeButton("Cancel", (dialog, which) -> {
                });
        // Runs after OK, Cancel or any other dismissal, and pairs with the taskBeforeDomainPopUp
        // call made before the dialog is shown.
        alertboxBuilder.setOnDismissListener(dialog -> TutorialActivity.this.taskAfterDomainPopUp());
        alertboxBuilder.

                show();

    }

    /**
     * True only when an active network exists and reports connected; used to skip the HTTP check
     * when offline.
     */
    public boolean isNetworkAvailable() {
        final ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if ((netInfo != null) && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    protected void taskBeforeDomainPopUp() {
    }

    protected void taskAfterDomainPopUp() {
    }

    /**
     * Normalizes the input and saves it under key; an unchanged value returns early, and any saved
     * or cleared value ends in restoreData.
     */
    public void setNewUrl(final String urlEntered, final String urlFetched, final String key) {

        if (urlEntered.trim().length() > 0) {
            String url = urlEntered.trim().toLowerCase();
            final boolean isUrlStartsWithHttp = url.startsWith("http");

            final boolean isUrlStartsWithWww = url.startsWith("www");

            if (!isUrlStartsWithHttp && !isUrlStartsWithWww) {
                url = "http://www." + url;
            }
            else if (isUrlStartsWithWww) {
                url = "http://" + url;
            }

            if ((urlFetched != null)
                    && (urlFetched.compareTo(url) == 0)) {
                return;
            }

            Config.getInstance(this)
                    .setString(key, url.trim());
            Log.i(LOG_TITLE, "New Domain: "
                    + url);
        }
        else {
            // Check if there was any domain saved.
            if (urlFetched == null) {
                return;
            }

            Config.getInstance(this).setString(key, null);
        }

        restoreData();

    }

    /**
     * Shows a modal progress dialog, checks the server off the UI thread, then shows or hides the
     * open button and calls both updateGUI hooks.
     */
    public class BoardConnectAvailableTask extends AsyncTask<Void, Void, Boolean> {

        private void byPassSSL() {
            try {
                // Install a context that uses the platform's default certificate checks
                final SSLContext sc = SSLContext.getInstance("SSL");
                sc.init(null, null, new java.security.SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            }
            catch (Exception e) {
                Log.d(TAG, "SSL Bypass Exception");
            }
        }

        /**
         * Returns false without an active network; otherwise it requests the configured domain,
         * following redirects, and returns true only for a final 200 or 204.
         */
        private Boolean checkConnectivity() {
              
            Boolean connectionAvailable = false;
            
            if (!isNetworkAvailable()) {
            	return connectionAvailable;
            }
            
            final String domainConstant = Config.getInstance(TutorialActivity.this).getString(
                            "domain_constant_key", "https://www.portal.example");

            final String domainUrl = Config.getInstance(TutorialActivity.this).getString(
                            AppConstants.DOMAIN_NAME_KEY, domainConstant);

            URL url = null;
            try {
            	url = new URL(domainUrl);
            	HttpURLConnection connection;
            	boolean redirect;
				
					do {
					    connection = (HttpURLConnection) url.openConnection();
					    // Both timeouts are 60 seconds, so an unresponsive server can hold the
					    // progress dialog for about a minute per request.
					    connection.setReadTimeout(60000);
					    connection.setConnectTimeout(60000);
					    connection.setRequestMethod("GET");
					    int status = connection.getResponseCode();
					    Log.i(LOG_TITLE, "Response code: " + connection.getResponseCode());
			
					    // Only 302, 301 and 303 are followed, each time to the URL from the
					    // Location header; any other status ends the loop.
					    if ((status == HttpURLConnection.HTTP_MOVED_TEMP)
					    		|| (status == HttpURLConnection.HTTP_MOVED_PERM)
					    		|| (status == HttpURLConnection.HTTP_SEE_OTHER)) {
					        redirect = true;
					    }
					    else {
					        redirect = false;
					    }
			
					    if (redirect) {
				
					        // get redirect url from "location" header field
					        String newUrl = connection.getHeaderField("Location");
				
					        // open the new connection again
					        url = new URL(newUrl);
					        connection.disconnect();
					    }
				
					} while (redirect);
					
					// A 200 or 204 from the last request in the chain counts as connected; any
					// other code leaves the result false.
					if ((connection.getResponseCode() == HttpURLConnection.HTTP_OK) || (connection.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT)) {		
						connectionAvailable = true;
					}			    
			
				} 
            catch (IOException e) {
            	// No Internet connection
			}
            
            // An IOException anywhere in the chain also ends here with false.
            return connectionAvailable;
        }

        @Override
        protected Boolean doInBackground(final Void... params) {
            return checkConnectivity();
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // After destruction, onDestroy has already dismissed the progress dialog, so the task
            // leaves the views untouched.
            if (mIsDestroyed) {
            	return;
            }
            
            progressDialog.dismiss();
            serverConnected = success;
            
            // When the server is unreachable, the open button is removed from the layout and the
            // disconnected hook runs.
            if (!serverConnected) {
                openButton.setVisibility(View.GONE);
                handleOpenButtonWhenDisconnected();  
            }
            
            updateGUI();
            updateGUI(success);
        }

        @Override
        protected void onPreExecute() {
            // The dialog is not cancelable, so it stays up until onPostExecute or onDestroy
            // dismisses it; it is not shown when the activity is finishing.
            progressDialog = new ProgressDialog(TutorialActivity.this);
            final String strConnectionLoading = LanguageResource.getInstance(TutorialActivity.this)
                    .getValue("Server.Connection.Info.Loading");
            progressDialog.setMessage(strConnectionLoading == null ?
                    getResources().getString(R.string.checking_connection) : strConnectionLoading);
            progressDialog.setCancelable(false);

            if (!isFinishing())
                progressDialog.show();

        }
    }
}
