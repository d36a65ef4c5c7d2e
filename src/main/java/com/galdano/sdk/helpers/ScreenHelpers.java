/*
 * Sets up the global Universal Image Loader singleton and answers questions about the screen's
 * size class, orientation and density. initImageLoader sizes the caches from the current display
 * and installs default display options. It must run before images are displayed through
 * ImageLoader. The other methods read only the Resources configuration or the display metrics.
 */
package com.galdano.sdk.helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.galdano.sdk.R;

public class ScreenHelpers {

    public static void initImageLoader(Context context) {

        // The screen size in pixels caps how large decoded bitmaps kept in the memory and disk
        // caches may be.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        int width = dm.widthPixels;
        int height = dm.heightPixels;


        // One placeholder covers loading, an empty URI and failure. Loaded images fade in over 333
        // ms. EXACTLY scaling decodes to the target view size, and ARGB_8888 keeps full colour at
        // four bytes per pixel.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.img_placeholder)
                .showImageForEmptyUri(R.drawable.img_placeholder)
                .showImageOnFail(R.drawable.img_placeholder)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new FadeInBitmapDisplayer(333))
                .build();

        // Five loader threads are used. The memory cache is 3 × 1024 × 1024 = 3,145,728 bytes, and
        // the disk cache is 31,457,280 bytes with at most 2000 files. WeakMemoryCache lets bitmaps
        // be collected under memory pressure, and only one decoded size per image is kept in
        // memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(width, height)
                .diskCacheExtraOptions(width, height, null)
                .threadPoolSize(5)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .memoryCacheSize(3 * 1024 * 1024)
                .diskCacheSize(30 * 1024 * 1024)
                .diskCacheFileCount(2000)
                .defaultDisplayImageOptions(options).build();

        // Initialises the process-wide singleton, so every later ImageLoader.getInstance() user
        // gets these settings.
        ImageLoader.getInstance().init(config);
    }

    public static boolean isTablet(Context context) {
        // Only the XLARGE size class counts; a LARGE screen returns false.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public static boolean isLandscape(Context ctx) {
        if(ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            return true;
        else
            return false;
    }

    public static String getPixelDensityTag(Context context) {
        String densityTag;
        // Only exact density constants match; any other value, for example 400 dpi, falls to the
        // default "hdpi".
        switch (context.getResources().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                densityTag = "ldpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                densityTag = "mdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                densityTag = "hdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                densityTag = "xhdpi";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                densityTag = "xxhdpi";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                densityTag = "xxxhdpi";
                break;

            default:
                densityTag = "hdpi";
        }

        return densityTag;
    }

    public static String getDeviceDpi(Context context) {
        String densityTag;
        // Uses a coarser mapping than getPixelDensityTag: low, medium and high give "hdpi", and
        // xhigh and above give "xxhdpi". For example, 320 dpi gives "xhdpi" there but "xxhdpi"
        // here.
        switch (context.getResources().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                densityTag = "hdpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                densityTag = "hdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                densityTag = "hdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                densityTag = "xxhdpi";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                densityTag = "xxhdpi";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                densityTag = "xxhdpi";
                break;

            default:
                densityTag = "hdpi";
        }

        return densityTag;
    }

}
