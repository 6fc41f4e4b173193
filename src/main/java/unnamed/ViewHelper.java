/*
 * Picks a view implementation once, at class load: ModernViewImpl on API 12 and above,
 * LegacyViewImpl below. The static methods forward to it.
 */
package unnamed;

import android.os.Build;
import android.view.View;

/**
 * Helper for accessing features in {@link View}.
 */
public abstract class ViewHelper {
  public static ViewImpl IMPL;

  static {
    if (Build.VERSION.SDK_INT >= 12) {
      IMPL = new ModernViewImpl();
    } else {
      IMPL = new LegacyViewImpl();
    }
  }

  public static void setViewStyle(View view) {
    IMPL.setViewStyle(view);
  }
  
  public static ViewState getDelegate() {
    return IMPL.getDelegate();
  }
}
