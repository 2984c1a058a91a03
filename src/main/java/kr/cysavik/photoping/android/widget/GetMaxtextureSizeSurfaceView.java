package kr.cysavik.photoping.android.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import kr.cysavik.photoping.android.CentralRepository;

/**
 * A GL surface that exists only to ask the GPU for GL_MAX_TEXTURE_SIZE, the largest bitmap side
 * it can draw. The answer is stored in CentralRepository.maxTextureSize when the surface is
 * created; nothing is drawn.
 */
public class GetMaxtextureSizeSurfaceView extends GLSurfaceView {

    public GetMaxtextureSizeSurfaceView(Context context) {
        super(context);
        init();
    }

    public GetMaxtextureSizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setRenderer(new Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                int[] maxTextureSize = new int[1];
                gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
                if (maxTextureSize[0] > 0) {
                    CentralRepository.maxTextureSize = maxTextureSize[0];
                }
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            @Override
            public void onDrawFrame(GL10 gl) {
            }
        });
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }
}
