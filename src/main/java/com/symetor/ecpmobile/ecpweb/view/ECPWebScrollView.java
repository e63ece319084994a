/*
 * Stretches the first child of a scroll view to fill the visible height when fillViewport is on,
 * keeping that flag in its own field. Measuring runs the normal ScrollView pass first, then
 * re-measures the child only if it came out shorter than the view.
 */
package com.symetor.ecpmobile.ecpweb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewDebug;
import android.widget.ScrollView;

public class ECPWebScrollView extends ScrollView {

   @ViewDebug.ExportedProperty(category = "layout")
   private boolean fillViewport;

   public ECPWebScrollView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   @Override
   public boolean isFillViewport() {
      return this.fillViewport;
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      if (!this.fillViewport) {
         return;
      } else {
         int heightMode = MeasureSpec.getMode(heightMeasureSpec);
         // Mode 0 is MeasureSpec.UNSPECIFIED; with no height limit there is no viewport size to
         // fill.
         if (heightMode == 0) {
            return;
         } else {
            if (this.getChildCount() > 0) {
               View child = this.getChildAt(0);
               int height = this.getMeasuredHeight();
               if (child.getMeasuredHeight() < height) {
                  LayoutParams lp = (LayoutParams)child.getLayoutParams();
                  int childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, this.getPaddingLeft() + this.getPaddingRight(), lp.width);
                  // Example: a measured height of 800 with 16 px top and bottom padding and a 500
                  // px child gives the child an exact height of 768.
                  height -= this.getPaddingTop();
                  height -= this.getPaddingBottom();
                  int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                  child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
               }
            }

         }
      }
   }

   @Override
   public void setFillViewport(boolean fillViewport) {
      // Layout is requested only on an actual change, so setting the same value again does
      // nothing.
      if (fillViewport != this.fillViewport) {
         this.fillViewport = fillViewport;
         this.requestLayout();
      }

   }
}
