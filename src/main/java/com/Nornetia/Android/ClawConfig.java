package com.Nornetia.Android;

/**
 * Build settings of the native app.
 */
public class ClawConfig
{
    // OpenGL ES versions
    public static final int GL_ES1 = 1;

    // the OpenGL ES version the app runs (the renderer draws through GL10)
    public static int mGl = GL_ES1;
}
