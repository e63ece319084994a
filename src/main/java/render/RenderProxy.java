/*
 * Holds one renderer, chosen from three render views, and forwards view, matrix, filter, capture
 * and release calls to it. initRender must run first: VideoType's render type picks the view, and
 * each call replaces the held renderer. Until then every forwarding method does nothing or returns
 * null or 0, except getLayoutParams2. Static helpers add a view centered in a RelativeLayout or
 * FrameLayout, sized by VideoType's show type.
 */
package render;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.shuyu.gsyvideoplayer.render.view.GSYSurfaceView;
import com.shuyu.gsyvideoplayer.render.view.GSYTextureView;
import com.shuyu.gsyvideoplayer.render.view.GSYVideoGLView;
import com.shuyu.gsyvideoplayer.render.view.a_2;

import glrender.GLRenderer;

import java.io.File;

import listener.SaveListener;
import listener.ShotListener;

import surface.SurfaceListener;

import video.MeasureHelper;
import video.VideoType;

/**
 * 渲染代理类,用于切换底层渲染类
 */

public class RenderProxy {

    /**
     * Null until initRender runs, and set only there.
     */
    protected a_2 renderer;

    /**
     * 将view居中添加到ViewGroup中
     *
     * @param viewGroup
     * @param view
     */
    public static void addViewCentered(ViewGroup viewGroup, View view) {
        // Width and height both use this one value.
        int param = getLayoutSize();
        if (viewGroup instanceof RelativeLayout) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(param, param);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            viewGroup.addView(view, layoutParams);
        } else if (viewGroup instanceof FrameLayout) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(param, param);
            layoutParams.gravity = Gravity.CENTER;
            viewGroup.addView(view, layoutParams);
        }
    }

    /**
     * 根据显示类型返回布局宽高
     *
     * @return
     */
    public static int getLayoutSize() {
        // Show type 0 fills the parent; any other value wraps content.
        return VideoType.getShowType() == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * 获取当前渲染的view
     */
    public View getRenderView() {
        return renderer != null ? renderer.getRenderView() : null;
    }

    /**
     * 渲染类型切换
     */
    public void initRender(Context context, ViewGroup view, int xy, SurfaceListener config, MeasureHelper.ParamsListener input, GSYVideoGLView.c_2 effect, float[] matrix, GLRenderer w, int mode) {
        // Render type 1 picks the surface view, 2 the GL view, and any other value the texture
        // view.
        if (VideoType.getRenderType() == 1) {
            renderer = GSYSurfaceView.e(context, view, xy, config, input);
        } else if (VideoType.getRenderType() == 2) {
            // Only the GL view takes the effect filter, matrix, GLRenderer and mode; the other
            // branches ignore them.
            renderer = GSYVideoGLView.e(context, view, xy, config, input, effect, matrix, w, mode);
            //纹理渲染
        } else {
            renderer = GSYTextureView.e(context, view, xy, config, input);
        }
    }

    public void setDisplayAspect(ShotListener aspectRatioInit, boolean resetSize) {
        if (renderer != null) {
            renderer.b(aspectRatioInit, resetSize);
        }
    }

    /**
     * 设置matrix
     */
    public void setMvpMatrix(float[] mvpMatrix) {
        if (renderer != null) {
            renderer.setGLMVPMatrix(mvpMatrix);
        }
    }


    /**
     * 设置渲染
     */
    public void setGLRenderer(GLRenderer w) {
        if (renderer != null) {
            renderer.setGLRenderer(w);
        }
    }

    /**
     * 设置渲染模式
     */
    public void setRenderMode(int glRenderMode) {
        if (renderer != null) {
            renderer.setRenderMode(glRenderMode);
        }
    }

    /**
     * 设置渲染效果
     */
    public void setGLEffectFilter(GSYVideoGLView.c_2 effectFilter) {
        if (renderer != null) {
            renderer.setGLEffectFilter(effectFilter);
        }
    }

    public void setLayoutParams2(ViewGroup.LayoutParams layoutParams) {
        if (renderer != null) {
            renderer.getRenderView().setLayoutParams(layoutParams);
        }
    }

    public ViewGroup.LayoutParams getLayoutParams2() {
        // Dereferences renderer with no null check, so call it only after initRender.
        return renderer.getRenderView().getLayoutParams();
    }

    public void setRotation2(float rotation) {
        if (renderer != null) {
            renderer.getRenderView().setRotation(rotation);
        }
    }

    public int getRenderWidth() {
        // Gives 0 before initRender. After it, this is the view's current width, which stays 0
        // until the view is laid out.
        return renderer != null ? renderer.getRenderView().getWidth() : 0;
    }

    public int getRenderHeight() {
        return renderer != null ? renderer.getRenderView().getHeight() : 0;
    }

    public void requestLayout2() {
        if (renderer != null) {
            renderer.getRenderView().requestLayout();
        }
    }

    public void release() {
        if (renderer != null) {
            // Acts only on the current renderer; earlier ones replaced by initRender are not
            // reached from here.
            renderer.d();
        }
    }

    public void saveFrame(File file, boolean high, SaveListener simpleView) {
        if (renderer != null) {
            renderer.c(file, high, simpleView);
        }
    }

    public Bitmap getScreenshot() {
        // Returns null when no renderer exists.
        return renderer != null ? renderer.a() : null;
    }


}
