/*
 * Stand-in for the Cocos2d-x engine's GL view. The engine's renderer is not rebuilt: the view
 * keeps its text field and logs the pause and resume that the activity hands it.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

public class Cocos2dxGLSurfaceView extends GLSurfaceView
{
    private static final String LOG_TAG = "Cocos2dxGLSurfaceView";

    private Cocos2dxEditText mTextField;

    public Cocos2dxGLSurfaceView(Context context)
    {
        super(context);
    }

    public void setTextField(Cocos2dxEditText textField)
    {
        mTextField = textField;
    }

    @Override
    public void onPause()
    {
        Log.i(LOG_TAG, "onPause()");
    }

    @Override
    public void onResume()
    {
        Log.i(LOG_TAG, "onResume()");
    }
}
