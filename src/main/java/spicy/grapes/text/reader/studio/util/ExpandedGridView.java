package spicy.grapes.text.reader.studio.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class ExpandedGridView extends GridView {

  public ExpandedGridView(Context context) {
	  super(context);
  }

  public ExpandedGridView(Context context,AttributeSet attrs) {
	  super(context,attrs);
  }

  public ExpandedGridView(Context context,AttributeSet attrs,int defStyle) {
	  super(context,attrs,defStyle);
  }

  boolean expanded = false;

  public boolean isExpanded() {
    return expanded;
  }

  /**
   * When expanded, measures with a very large AT_MOST height so that all rows
   * are laid out, then fixes the layout height to the measured height.
   */
  @Override
  public void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
    // When expanded, the grid is measured as tall as all its rows need instead of the height its
    // parent offers.
    if(isExpanded()) {
      // A MeasureSpec keeps only 30 bits for the size. MAX_VALUE >> 2 is 536870911, which fits,
      // while MAX_VALUE itself would spill into the mode bits.
      int expandSpec = MeasureSpec.makeMeasureSpec(
      Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
      super.onMeasure(widthMeasureSpec,expandSpec);
      ViewGroup.LayoutParams params = getLayoutParams();
      // Storing the measured height keeps later layout passes at the full height.
      params.height = getMeasuredHeight();
    }else {
      super.onMeasure(widthMeasureSpec,heightMeasureSpec);
    }
  }

  public void setExpanded(boolean expanded) {
    this.expanded = expanded;
  }
}
