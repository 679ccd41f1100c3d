package com.welberex.tomi3.full;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class StartTest
{
    @Test
    public void startWithExpansionFileShowsGameScreen() throws Exception
    {
        Host.placeMainObb(new byte[0]);
        Host.start();
        assertTrue(CFMainActivity.mGameScreen.getChildAt(1) instanceof LuaGLSurfaceView);
    }
}
