/*
 * Contract for a touch handler that can be switched off and reports to a PathBuilder.
 */
package unnamed;

import android.view.MotionEvent;

public interface GestureListener2 {
	void setListener(PathBuilder sl);
	
	boolean onTouchEvent(MotionEvent event);
	
	boolean isEnabled();
	
	
}
