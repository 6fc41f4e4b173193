/*
 * Holds named int constants, some written as literal values and some copied from the generated
 * R.id class. The literal ones are fixed in this source and do not follow a rebuild of resources,
 * while the copied ones take whatever R.id holds at compile time. Three fields are blank finals
 * assigned in the static block at class initialization instead of in their declarations.
 */
package unnamed;

public final class ViewIds
{
  /**
   * Literal initializers make these compile-time constants: javac copies the value into every
   * class that reads them, so a changed value reaches callers only after they are recompiled.
   */
  public static final int action_bar = 2131296331;
  public static final int action_bar_activity_content = 2131296332;
  public static final int action_bar_container = 2131296336;
  public static final int action_bar_root = 2131296342;
  public static final int action_bar_spinner = 2131296347;
  public static final int action_bar_subtitle = 2131296348;
  public static final int action_bar_title = 2131296351;
  public static final int action_context_bar = 2131296356;
  public static final int action_menu_divider = 2131296359;
  public static final int action_menu_presenter = 2131296360;
  public static final int action_mode_bar = 2131296361;
  public static final int action_mode_bar_stub = 2131296362;
  public static final int action_mode_close_button = 2131296363;
  public static final int activity_chooser_view_content = 2131296379;
  public static final int always = 2131296403;
  public static final int beginning = 2131296453;
  public static final int checkbox = 2131296534;
  public static final int collapseActionView = 2131296574;
  public static final int decor_content_parent = 2131296729;
  public static final int default_activity_button = 2131296730;
  public static final int disableHome = 2131296775;
  public static final int edit_query = 2131296801;
  public static final int end = 2131296813;
  public static final int expand_activities_button = 2131296826;
  public static final int expanded_menu = 2131296830;
  public static final int home = 2131297004;
  public static final int homeAsUp = 2131297005;
  public static final int icon = 2131297027;
  public static final int ifRoom = 2131297046;
  public static final int image = 2131297047;
  public static final int listMode = 2131297164;
  public static final int list_item = 2131297167;
  public static final int middle = 2131297325;
  
  /**
   * A blank final set in the static block is not a constant expression: readers fetch it at run
   * time, and it cannot serve as a switch case label.
   */
  public static final int myImageView;
  
  public static final int never = 2131297353;
  public static final int none = 2131297369;
  public static final int normal = 2131297370;
  public static final int progress_circular = 2131297555;
  public static final int progress_horizontal = 2131297556;
  public static final int radio = 2131297573;
  
  /**
   * Like myImageView, this is assigned once in the static block below.
   */
  public static final int radioGroup;
  
  public static final int search_badge = 2131297654;
  public static final int search_bar = 2131297655;
  public static final int search_button = 2131297656;
  public static final int search_close_btn = 2131297657;
  public static final int search_edit_frame = 2131297658;
  public static final int search_go_btn = 2131297659;
  public static final int search_mag_icon = 2131297660;
  public static final int search_plate = 2131297661;
  public static final int search_src_text = 2131297663;
  public static final int search_voice_btn = 2131297668;
  public static final int shortcut = 2131297740;
  public static final int showCustom = 2131297741;
  public static final int showHome = 2131297742;
  public static final int showTitle = 2131297743;
  public static final int split_action_bar = 2131297810;
  
  /**
   * Also a blank final; the first access to it from another class starts class initialization, so
   * readers always see the value set below.
   */
  public static final int stickyFooter;
  
  public static final int submit_area = 2131297844;
  public static final int tabMode = 2131297890;
  public static final int title = 2131297934;
  public static final int up = 2131298028;
  public static final int useLogo = 2131298033;
  public static final int withText = 2131298082;
  public static final int wrap_content = 2131298084;

  /**
   * Ids of the app's own layouts, taken from the generated R.
   */
  public static final int chi_img = com.belroria.blue.R.id.chi_img;
  /**
   * Copied from R.id like chi_img, so the value matches the R class this file was compiled
   * against.
   */
  public static final int chi_name = com.belroria.blue.R.id.chi_name;
  public static final int folder_explorer_device_lv = com.belroria.blue.R.id.folder_explorer_device_lv;
  public static final int folder_explorer_no_directories = com.belroria.blue.R.id.folder_explorer_no_directories;
  public static final int folder_explorer_save_here_button = com.belroria.blue.R.id.folder_explorer_save_here_button;
  public static final int idg_accept = com.belroria.blue.R.id.idg_accept;
  public static final int idg_accept_background = com.belroria.blue.R.id.idg_accept_background;
  public static final int idg_card = com.belroria.blue.R.id.idg_card;
  public static final int idg_deny = com.belroria.blue.R.id.idg_deny;
  public static final int idg_deny_background = com.belroria.blue.R.id.idg_deny_background;
  public static final int idg_image = com.belroria.blue.R.id.idg_image;
  public static final int idg_title = com.belroria.blue.R.id.idg_title;
  public static final int linkText = com.belroria.blue.R.id.linkText;
  public static final int linkURL = com.belroria.blue.R.id.linkURL;
  public static final int notificationCenter_imageAvatar = com.belroria.blue.R.id.notificationCenter_imageAvatar;
  public static final int notificationCenter_timeStamp = com.belroria.blue.R.id.notificationCenter_timeStamp;
  public static final int notificationCenter_title = com.belroria.blue.R.id.notificationCenter_title;
  public static final int notification_read_status = com.belroria.blue.R.id.notification_read_status;

  /**
   * Runs once when the class is initialized; each blank final above must be assigned exactly once
   * here or the class does not compile.
   */
  static
  {
    // The three assignments may come in any order, since no initializer in this class reads these
    // fields.
    myImageView = 2131297349;
    radioGroup = 2131297574;
    stickyFooter = 2131297834;
  }
}
