/*
 * Adapts an android.widget.Scroller to the ImageSearchHelper methods. setLayout starts a fling,
 * and isSupported advances it and reports whether it is still moving. getCount and getState read
 * the current x and y, isActive reports whether it has finished, and setEnabled(true) stops it.
 */
package unnamed;

import android.content.Context;
import android.widget.Scroller;

public class FlingScroller
  extends ImageSearchHelper
{
  public final Scroller scroller;
  
  public FlingScroller(Context context)
  {
    this.scroller = new Scroller(context);
  }
  
  @Override
  public boolean isSupported()
  {
    return this.scroller.computeScrollOffset();
  }
  
  @Override
  public void setLayout(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY)
  {
    // overX and overY are dropped because Scroller.fling takes no overscroll range.
    this.scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
  }
  
  @Override
  public void setEnabled(boolean enabled)
  {
    this.scroller.forceFinished(enabled);
  }
  
  @Override
  public int getCount()
  {
    return this.scroller.getCurrX();
  }
  
  @Override
  public int getState()
  {
    return this.scroller.getCurrY();
  }
  
  @Override
  public boolean isActive()
  {
    return this.scroller.isFinished();
  }
}
