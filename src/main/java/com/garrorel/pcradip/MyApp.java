package com.garrorel.pcradip;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: gives the app context to classes that have none, and sets up the image loader
 * that shows station logos (cached in memory and on disk).
 */
public class MyApp extends Application {

    /**
     * Null until onCreate runs; classes that read it when first used must not be loaded earlier.
     */
    private static MyApp instance;

    public DisplayImageOptions defaultDisplayOptions;
    public DisplayImageOptions selectedDisplayOptions;

    public static MyApp getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so anything used during the rest of onCreate can already reach the context.
        instance = this;
        defaultDisplayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // cloneFrom copies the defaults, so as built here both option sets are the same.
        selectedDisplayOptions = new DisplayImageOptions.Builder()
                .cloneFrom(defaultDisplayOptions)
                .build();
        // ImageLoader must be initialised once before any logo is displayed.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultDisplayOptions)
                .build());
    }
}
