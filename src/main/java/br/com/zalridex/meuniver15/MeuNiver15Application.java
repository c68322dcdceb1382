package br.com.zalridex.meuniver15;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Initialises Fresco once per process, before any SimpleDraweeView is inflated.
 */
public class MeuNiver15Application extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
    }
}
