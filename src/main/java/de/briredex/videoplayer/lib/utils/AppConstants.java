/*
 * Collects shared constants as interface fields, which are implicitly public, static and final:
 * loader and request codes, timing values, keys for stored settings, server addresses, text and
 * theme lookup keys, error codes, video types, alert levels and two PASTATE values. Nested
 * interfaces group related values, and callers read them by qualified name, such as
 * AppConstants.ALERT_LEVEL.RESUME in AlertManager. Values built with + are fixed when the
 * interface is initialised, so changing a base value changes every value derived from it.
 */
package de.briredex.videoplayer.lib.utils;

public interface AppConstants {

    /**
     * The ids 0 and 1 are distinct; adding another loader needs a value not already used here.
     */
    int VIDEO_PLAYLIST_LOADER_ID = 0;
    int VIDEO_TITLE_LOADER_ID = 1;

    int EXIT_APP_RESULT_CODE = 2;
    int AD_REQUEST_CODE = 10;

    int VOLUME_PERCENT_FACTOR = 30;
    float DISABLED_VIEW_OPACITY = 0.6f;
    long DELAY_1500 = 1500;
    long DELAY_500 = 500;

    long DEFAULT_LOGGING_PORT = 3001;

    /**
     * The key strings in this block all differ; if two constants shared a string, they could not
     * be told apart wherever they are used as keys.
     */
    String VIDEO_INFO_KEY = "video_info_key";
    String SKIP_RESTART_RESUME_DIALOG = "restart_resume_dialog";
    String PREV_POSITION_KEY = "previous_position_key";
    String THEME_SELECTED_KEY = "theme_selected_key";
    String CURRENT_THEME_KEY = "current_theme_key";
    String LANGUAGE_SELECTED_KEY = "language_selected_key";
    String VOLUME_KEY = "volume_key";
    String IS_VOLUME_MUTE_KEY = "is_volume_mute_key";
    String PA_STATE_KEY = "pa_state_key";
    String PREV_SUBTITLE_LANGUAGE_SELECTED_KEY = "previously_subtitles_language_selected_key";
    String PREV_AUDIO_LANGUAGE_SELECTED_KEY = "previous_audio_language_selected_key";
    String PA_TIME_INTERVAL_KEY = "pa_time_interval_key";

    String SERVER_DATA_KEY = "server_data_key";
    String IFE_ACCESS_KEY = "ifeAccess";
    String CLOSE_TUTORIAL_SCREEN = "close.tutorial.screen";
    String PREV_WATCHED_MOVIES = "previously_watched_movies";
    String IFE_ACCESS_ENABLED_KEY = "ife_access_enabled_key";
    String TUTORIAL_DATA_KEY = "tutorial_data_key";
    /**
     * Package.toString() starts with "package " and no separator is added, so this gives "package
     * de.briredex.videoplayer.lib.utilsdomain_name_key". Changing it would orphan values already
     * stored under the old key.
     */
    String DOMAIN_NAME_KEY = AppConstants.class.getPackage() + "domain_name_key";
    String DOMAIN_CONSTANT_KEY = "domain_constant_key";
    String PA_CONSTANT_KEY = "pa_constant_key";
    String PA_DOMAIN_KEY = "pa_domain_key";
    String CAS_DOMAIN_KEY = "cas_domain_key";
    String USER_SESSION_KEY = "user_session_key";
    /**
     * These two constants hold the same address but are separate fields, so one can change without
     * the other.
     */
    String BASE_TARGET_URL = "https://www.cabin-media.example";
    String PA_BASE_TARGET_URL = "https://www.cabin-media.example";

    String DEFAULT_APP_LANGUAGE = "en";
    long PA_DEFAULT_INTERVAL_IN_SECONDS = 2;
    String PA_JSON_KEY = "pa";

    /**
     * Built from BASE_TARGET_URL, so it always shares that host and adds the path /api/homepage;
     * changing the base moves this address too.
     */
    String DOMAIN_TEST_TARGET_URL = BASE_TARGET_URL + "/api/homepage";
    String DOMAIN_OGP_URL = "https://mobile.airline-partner.example/partner/info/in-flight-entertainment.html";
    String LOG_URL_KEY = "log_url_key";
    String LOGGING_PORT_KEY = "logging_port_key";
    /**
     * Unlike BASE_TARGET_URL, this one ends with a slash, which matters when paths are joined to
     * it by concatenation.
     */
    String BASE_RESOURCE_TARGET_URL = "https://dyn.cabin-media.example/";
    String EMPTY_STRING = "";

    /**
     * Dotted text identifiers followed by the pieces used to form language file names. Nested
     * interface fields are implicitly static, so they are read as AppConstants.StringResource
     * followed by the field name.
     */
    interface StringResource {

        String videoPlayerLanguageOptions = "Video.Player.Language.Options";
        String videoPlayerChangeLanguage = "Video.Player.ChangeLanguage";
        String videoPlayerChangeSubtitiles = "Video.Player.ChangeSubtitles";
        String videoPlayerLanguageSettingAudioLabel = "Video.Player.LanguageSetting.Audio.lbl";
        String videoPlayerNoSubtitilesLabel = "Video.Player.NoSubtitles.lbl";
        String videoPlayerErrorTitle = "Video.Player.Error.Title";
        String videoPlayerErrorSessionExpired = "Video.Player.Error.SessionExpired";
        String videoPlayerErrorInvalidVideoId = "Video.Player.Error.InvalidVideoID";
        String videoPlayerErrorNoConnection = "Video.Player.Error.NoConnection";
        String videoPlayerErrorDefault = "Video.Player.Error.Default";
        String videoPlayerErrorTryAgainButton = "Video.Player.Error.TryAgain.btn";
        String videoPlayerErrorReturnToBCButton = "Video.Player.Error.returnToBC.btn";
        String videoPlayerErrorDrmExpired = "Video.Player.Error.DRMExpired";
        String videoPlayerErrorNoRemoteResource = "Video.Player.Error.NoRemoteResource";
        String videoPlayerErrorNoConnectionTitle = "Video.Info.Error.NoConnection.Title";
        String videoPlayerLanguageSettingSubtitlesLabel = "Video.Player.LanguageSetting.Subtitles.lbl";
        String vidoePlayerBackButton = "Video.Player.Back.btn";
        String videoPlayerVideoStartPostionTitle = "Video.Player.VideoStartPosition.Title";
        String videoPlayerVideoStartPositionBody = "Video.Player.VideoStartPosition.Body";
        String videoPlayerVideoStartPositonCancel = "Video.Player.VideoStartPosition.Cancel.btn";
        String videoPlayerVideoStartPositionResume = "Video.Player.VideoStartPosition.Resume.btn";
        String videoInfoLoading = "Video.Info.Loading";
        String videoInfoErrorNoConnectionSubtitle = "Video.Info.Error.NoConnection.Subtitle";
        String videoLoadingErrorOkButton = "Video.Loading.Error.OK.btn";
        String videoPlayerAdSkipButton = "Video.Player.Ad.Skip.btn";
        String videoPlayerAdSkipUpdateButton = "Video.Player.Ad.Skip.Update.btn";
        String videoPlayerTutorialOpenButton = "Video.Player.Tutorial.Open.Button.Online.Mode";
        String videoPlayerPassengerAnnouncementTitle = "Video.Player.Passenger.Announcement.Title";
        String videoPlayerPassengerAnnouncementBody = "Video.Player.Passenger.Announcement.Body";
        String checkingServerConnection = "Server.Connection.Info.Loading";
        String mobileAlertTitle = "mobile.AlertTitle";
        String videoPlayerHeadsetunplugged = "Video.Player.Headsetunplugged";
        String mobileOk = "mobile.Ok";


        String BASE_URL_FILE_PREFIX = "locale-";
        String RESOURCE_FILE_NAME_PREFIX = "AppLanguage_";
        /**
         * Joins "locale-" + "en" + ".json" into "locale-en.json". It uses the outer
         * DEFAULT_APP_LANGUAGE, so changing the default language renames the default file too.
         */
        String DEFAULT_FILE_NAME = BASE_URL_FILE_PREFIX + DEFAULT_APP_LANGUAGE + ".json";
        String URL_PREFIX = "/src/resources/languages/";
        String BASE_URL_FILE_EXTENSION = ".json";

    }

    /**
     * Shares its simple name with the model class ThemeResource that AlertManager imports. There,
     * these keys are written as AppConstants.ThemeResource followed by the field name and passed
     * to that class's getValue.
     */
    interface ThemeResource {
        String RESOURCE_FILE_NAME_PREFIX = "Theme_";
        String BASE_URL_FILE_PREFIX = "player.theme";
        /**
         * Evaluates to "player.theme.xml". RESOURCE_FILE_NAME_PREFIX and URL_PREFIX here hold
         * different values from the same-named fields in StringResource, so qualify them by
         * interface.
         */
        String DEFAULT_FILE_NAME = BASE_URL_FILE_PREFIX + ".xml";
        String videoPlayerSkipButtonBGColor = "Video.Player.SkipBtn.BGColor";
        String videoPlayerSkipButtonTextColor = "Video.Player.SkipBtn.TextColor";
        String videoPlayerSkipButtonArrowBGColor = "Video.Player.SkipBtn.Arrow.BGColor";
        String videoPlayerTutorialPagerIndicatorDeselectedColor = "Video.Player.Tutorial.Pager.Indicator.Deselected.Color";
        String videoPlayerTutorialPagerIndicatorSelectedColor = "Video.Player.Tutorial.Pager.Indicator.Selected.Color";
        String videoPlayerTutorialOpenButtonColor = "Video.Player.Tutorial.OpenBtn.Color";
        String videoPlayerThemeTextColor = "Video.Player.Theme.TextColor";
        String videoPlayerThemeBGColor = "Video.Player.Theme.BGColor";
        String videoPlayerThemeColorPrimary = "Video.Player.Theme.Color.Primary";
        String videoPlayerThemeColorSecondary = "Video.Player.Theme.Color.Secondary";
        String videoPlayerThemeColorIconDefault = "Video.Player.Theme.Color.Icon.Default";
        String videoPlayerThemeColorLanguageText = "Video.Player.Theme.Color.Language.Text";
        String videoPlayerThemeColorLanguageBackground = "Video.Player.Theme.Color.Language.Background";
        String videoPlayerThemeColorLanguageSeparator = "Video.Player.Theme.Color.Language.Separator";
        String videoPlayerProgressBarProgressColor = "Video.Player.ProgressBar.ProgressColor";
        String videoPlayerProgressBarBGColor = "Video.Player.ProgressBar.BGColor";
        String videoPlayerMovieTitleTextColor = "Video.Player.MovieTitle.TextColor";
        String videoPlayerMovieTitleFontSize = "Video.Player.MovieTitle.FontSize";
        String videoPlayerPlayedTimeTextColor = "Video.Player.PlayedTime.TextColor";
        String videoPlayerPlayedTimeFontSize = "Video.Player.PlayedTime.FontSize";
        String videoPlayerButtonTextColor = "Video.Player.Button.TextColor";
        String videoPlayerPopupTitleTextColor = "Video.Player.Popup.Title.TextColor";
        String videoPlayerPopupTitleBGColor = "Video.Player.Popup.Title.BGColor";
        String videoPlayerPopupBodyTextColor = "Video.Player.Popup.Body.TextColor";
        String videoPlayerPopupBodyBGColor = "Video.Player.Popup.Body.BGColor";
        /**
         * AlertManager uses the Volume keys to style HEADPHONE alerts and the Resume, Positive and
         * Negative keys to style RESUME alerts; a null value from getValue skips that styling.
         */
        String videoPlayerPopupVolumeTitleTextColor = "Video.Player.Popup.Volume.Title.TextColor";
        String videoPlayerPopupVolumeTitleBGColor = "Video.Player.Popup.Volume.Title.BGColor";
        String videoPlayerPopupVolumeBodyTextColor = "Video.Player.Popup.Volume.Body.TextColor";
        String videoPlayerPopupVolumeButtonBGColor = "Video.Player.Popup.Volume.Button.BGColor";
        String videoPlayerPopupResumeTitleTextColor = "Video.Player.Popup.Resume.Title.TextColor";
        String videoPlayerPopupResumeTitleBGColor = "Video.Player.Popup.Resume.Title.BGColor";
        String videoPlayerPopupResumeDividerBGColor = "Video.Player.Popup.Resume.Divider.BGColor";
        String videoPlayerPopupResumeBodyTextColor = "Video.Player.Popup.Resume.Body.TextColor";
        String videoPlayerPopupPositiveTextColor = "Video.Player.Popup.Positive.TextColor";
        String videoPlayerPopupPositiveBGColor = "Video.Player.Popup.Positive.BGColor";
        String videoPlayerPopupNegativeTextColor = "Video.Player.Popup.Negative.TextColor";
        String videoPlayerPopupNegativeBGColor = "Video.Player.Popup.Negative.BGColor";

        String LOGO_IMAGE_PREFIX = "logo_image_";
        String URL_PREFIX = "/player/theme/";


    }

    interface ErrorCode {
        /**
         * Negative codes and the positive NO_RESOURCE_FOUND_ERROR share one int space, so a new
         * code must not collide with -11, -5, 2 or -20.
         */
        int CONNECTION_TIME_OUT_ERROR = -11;
        int NETWORK_ERROR = -5;
        int NO_RESOURCE_FOUND_ERROR = 2;
        int HEADPHONE_UNPLUGGED_ERROR = -20;
    }

    interface VideoType {
        /**
         * The types start at 1, so 0 matches neither type.
         */
        int MOVIE = 1;
        int ADV = 2;
    }

    /**
     * The comparator in AlertInfoSortedList ranks lower numbers first, so ERROR (1) comes ahead of
     * HEADPHONE (6) and INPUT (7), and two alerts at the same level compare equal. Renumbering
     * these levels changes the queue order.
     */
    interface ALERT_LEVEL {
        int ERROR = 1;
        int PA = 2;
        int CREW_MESSAGE = 3;
        int FEATURE_UNAVAILABLE = 4;
        int RESUME = 5;
        int HEADPHONE = 6;
        int INPUT = 7;
    }

    interface PASTATE {
        /**
         * STATE_ON is 0, the default value of an int, so an int field that is never assigned reads
         * as STATE_ON.
         */
        int STATE_ON = 0;
        int STATE_OFF = 1;
    }

}
