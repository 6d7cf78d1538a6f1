package ke.co.litemore.zanalytics;

public final class R {
  private R() {}

  public static final class color {
    public static final int black = 2131034145;

    public static final int danger = 2131034169;

    public static final int info = 2131034218;

    public static final int primary = 2131034741;

    public static final int purple_200 = 2131034750;

    public static final int purple_500 = 2131034751;

    public static final int purple_700 = 2131034752;

    public static final int secondary = 2131034755;

    public static final int statusBar = 2131034760;

    public static final int teal_200 = 2131034767;

    public static final int teal_700 = 2131034768;

    public static final int white = 2131034771;

    private color() {}
  }

  public static final class drawable {
    public static final int ic_download_complete = 2131165343;

    public static final int ic_launcher_background = 2131165345;

    public static final int ic_launcher_foreground = 2131165346;

    public static final int ic_loading_bars = 2131165347;

    private drawable() {}
  }

  public static final class id {
    public static final int progress_bar = 2131231061;

    public static final int webview = 2131231209;

    private id() {}
  }

  public static final class layout {
    public static final int activity_main = 2131427356;

    private layout() {}
  }

  public static final class mipmap {
    public static final int ic_launcher = 2131558400;

    public static final int ic_launcher_foreground = 2131558401;

    public static final int ic_launcher_round = 2131558402;

    private mipmap() {}
  }

  public static final class string {
    public static final int app_name = 2131755036;

    public static final int auth_obj = 2131755038;

    public static final int default_web_client_id = 2131755067;

    public static final int exit = 2131755070;

    public static final int gcm_defaultSenderId = 2131755075;

    public static final int google_api_key = 2131755076;

    public static final int google_app_id = 2131755077;

    public static final int google_crash_reporting_api_key = 2131755078;

    public static final int google_storage_bucket = 2131755079;

    public static final int hello_blank_fragment = 2131755080;

    public static final int msg_token_fmt = 2131755117;

    public static final int project_id = 2131755185;

    public static final int updateDialogDate = 2131755193;

    public static final int zaFcmToken = 2131755194;

    public static final int za_key = 2131755195;

    public static final int zeraki_analytics_channel_id = 2131755196;

    private string() {}
  }

  public static final class style {
    public static final int PermissionsDialogFragmentStyle = 2131820848;

    public static final int Theme_ZerakiAnalytics = 2131821156;

    private style() {}
  }

  public static final class xml {
    public static final int backup_rules = 2131951616;

    public static final int data_extraction_rules = 2131951617;

    public static final int provider_paths = 2131951618;

    private xml() {}
  }
}
