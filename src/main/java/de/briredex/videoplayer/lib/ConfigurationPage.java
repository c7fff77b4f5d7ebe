/*
 * Settings screen where a long press on the change-domain button opens a dialog for four URLs held
 * in Config (main domain, log-event, PA and CAS), plus an IFE access checkbox. On OK each field
 * goes through setNewUrl, which normalizes the text and clears cached theme, language and
 * downloaded files whenever a stored value changes. After that the log service and both socket
 * listeners are reset and restartApplication runs. Subclasses hook in through
 * taskBeforeDomainPopUp, taskAfterDomainPopUp and restartApplication, which do nothing here.
 */
package de.briredex.videoplayer.lib;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.briredex.videoplayer.lib.model.LanguageResource;
import de.briredex.videoplayer.lib.model.ThemeResource;
import de.briredex.videoplayer.lib.service.LogEventService;
import de.briredex.videoplayer.lib.utils.AppConstants;
import de.briredex.videoplayer.lib.utils.Config;
import de.briredex.videoplayer.lib.utils.IFEAccessSocketListener;
import de.briredex.videoplayer.lib.utils.PAStateSocketListener;

import java.io.File;

public class ConfigurationPage extends AppCompatActivity implements View.OnLongClickListener {

  private static final String LOG_TITLE = "Configuration Activity";

  public int getFragmentContainerId() {
    return R.id.configuration_page_fragment_container;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_configuration_page);
    this.findViewById(R.id.btn_change_domain).setOnLongClickListener(this);
  }

  @Override
  public boolean onLongClick(View v) {
    if (v.getId() == R.id.btn_change_domain) {
      taskBeforeDomainPopUp();
      showChangeDomainPopUp();
      // Returning true consumes the long press, so no ordinary click follows it.
      return true;
    }
    return false;
  }

  private void showChangeDomainPopUp() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);

    builder.setTitle(R.string.change_urls);
    builder.setMessage(R.string.change_domain_msg);
    View view = getLayoutInflater().inflate(R.layout.configuration_modal_layout, null);
    final EditText newDomainBox = view.findViewById(R.id.tiet_change_domain);
    final EditText logEventUrl = view.findViewById(R.id.tiet_change_log_event_url);
    final EditText paIntervalUrl = view.findViewById(R.id.tiet_pa_interval);
    final EditText casUrlBox = view.findViewById(R.id.tiet_cas_url);
    final CheckBox ifeAccessCheckBox = view.findViewById(R.id.cb_ife_access);
    TextView titleView = view.findViewById(R.id.tiet_change_domain_title);
    // The checkbox defaults to checked when the key was never stored, and each toggle is saved at
    // once, even if the dialog is then cancelled.
    ifeAccessCheckBox.setChecked(Config.getInstance(this).getBoolean("ife_access_enabled_key", true));
    ifeAccessCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> Config.getInstance(ConfigurationPage.this).setBoolean("ife_access_enabled_key", isChecked));
    String defaultDomain = Config.getInstance(this).getString("domain_constant_key", "https://www.inflight-portal.example");
    String actualDomain = Config.getInstance(this).getString(AppConstants.DOMAIN_NAME_KEY, defaultDomain);
    String logEventUrlString = Config.getInstance(this).getString("log_url_key", null);
    String paDomainString = Config.getInstance(this).getString("pa_domain_key", null);
    String casDomainString = Config.getInstance(this).getString("cas_domain_key", null);
    // long press on the title fills in the debug domain
    titleView.setOnLongClickListener(v -> {
      newDomainBox.setText("https://mock-api.example");
      return true;
    });

    builder.setView(view);
    // The domain box stays empty when the stored domain equals the default constant, compared
    // ignoring case. Pressing OK with it still empty makes setNewUrl clear DOMAIN_NAME_KEY,
    // because actualDomain is never null.
    if(actualDomain != null && !actualDomain.equalsIgnoreCase(Config.getInstance(this).getString("domain_constant_key", "https://www.inflight-portal.example"))){
      newDomainBox.setText(actualDomain);
    }
    if(logEventUrlString != null){
      logEventUrl.setText(logEventUrlString);
    }
    if(paDomainString != null){
      paIntervalUrl.setText(paDomainString);
    }
    if(casDomainString != null){
      casUrlBox.setText(casDomainString);
    }

    builder.setPositiveButton("OK", (dialog, which) -> {
      String newDomain = newDomainBox.getText().toString();
      String newLogEventDomain = logEventUrl.getText().toString();
      String newPaDomain = paIntervalUrl.getText().toString();
      String newCasDomain = casUrlBox.getText().toString();

      // The four keys are written first; only then are the log service and the listeners reset and
      // the restart hook called.
      setNewUrl(newDomain, actualDomain, AppConstants.DOMAIN_NAME_KEY);
      setNewUrl(newLogEventDomain, logEventUrlString, "log_url_key");
      setNewUrl(newPaDomain, paDomainString, "pa_domain_key");
      setNewUrl(newCasDomain, casDomainString, "cas_domain_key");
      LogEventService.getInstance(ConfigurationPage.this).requestUrlIsChanged();
      PAStateSocketListener.getInstance(ConfigurationPage.this).reset(ConfigurationPage.this);
      IFEAccessSocketListener.getInstance(ConfigurationPage.this).reset(ConfigurationPage.this);
      restartApplication();
    });
    builder.setNegativeButton("Cancel", (dialog, which) -> {});
    // The dismiss listener fires after OK, Cancel or a back-out alike, so taskAfterDomainPopUp
    // always pairs with taskBeforeDomainPopUp.
    builder.setOnDismissListener(dialog -> {
      taskAfterDomainPopUp();
    });
    builder.show();
  }

  private void setNewUrl(String editedUrl, String urlString, String key){

    if(editedUrl.trim().length() > 0){
      editedUrl = editedUrl.trim().toLowerCase();
      // Any text starting with "http" counts as having a scheme, so a bare host such as
      // "httpbin.org" gets no prefix.
      boolean httpPrefixPresent = editedUrl.startsWith("http");
      boolean wwwPrefixPresent = editedUrl.startsWith("www");
      if (!httpPrefixPresent && !wwwPrefixPresent) {
        editedUrl = "http://www." + editedUrl;
      } else if (wwwPrefixPresent) {
        editedUrl = "http://" + editedUrl;
      }
      // compareTo is case-sensitive, while the input was lowercased, so a stored value with
      // capitals always counts as changed.
      if(urlString != null && urlString.compareTo(editedUrl)==0){
        return;
      }
      Config.getInstance(ConfigurationPage.this).setString(key, editedUrl.trim());
      Log.i(LOG_TITLE, "New Domain: " + editedUrl);

    }
    else if (urlString == null) {
      return;//the urlString was already empty
    }else {
      Config.getInstance(ConfigurationPage.this).setString(key, null);
    }
    restoreData();

  }
  /**
   * Forgets the current theme, calls removeInstance on the theme and language resources, and
   * deletes cached files, so they are built again for the new URLs.
   */
  private void restoreData() {
    Config.getInstance(this).setString("current_theme_key", null);
    ThemeResource.removeInstance();
    LanguageResource.removeInstance();
    removeAllFiles();
  }

  private void removeAllFiles() {
    // Only files in the app files directory whose names begin with one of the three prefixes are
    // deleted; the log shows deleteFile's true or false for each.
    for(File file:getFilesDir().listFiles()){
      if(file.getName().startsWith("AppLanguage_")||file.getName().startsWith("Theme_")||file.getName().startsWith("logo_image_")) {
        Log.i("Files", "Remaining files: "+deleteFile(file.getName()));
      }
    }
  }

  /**
   * These three no-op hooks are meant for subclasses to override.
   */
  protected void taskBeforeDomainPopUp(){
    return;
  }

  protected void taskAfterDomainPopUp(){
    return;
  }

  protected void restartApplication(){
    return;
  }

  /**
   * Relaunches the app's launch activity with FLAG_ACTIVITY_CLEAR_TOP; nothing in this class calls
   * it.
   */
  protected void restartActivity(){
    Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(i);
  }
}
