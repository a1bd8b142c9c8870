/*
 * Configures the app-wide Universal Image Loader singleton once, with an on-disk cache in the
 * given directory; it must run before any displayImage call, because the library refuses to work
 * uninitialised.
 */
package com.cylenor.image;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

public class ImageLoaderConfig {

    /** Sets up the shared ImageLoader with its disc cache in cacheDir. */
    public static void initImageLoader(Context context, String cacheDir) {
        File dir = new File(cacheDir);
        // Creates the directory and any missing parents so the disc cache has somewhere to write;
        // an existing directory is left as it is.
        dir.mkdirs();
        // Loader threads run at priority 3 (NORM_PRIORITY 5 minus 2), below the UI thread, and
        // LIFO serves the most recently requested image first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCache(new UnlimitedDiscCache(dir, new Md5FileNameGenerator()))
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }
}
