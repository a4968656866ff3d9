/*
 * Registers the app's Glide configuration through the annotation; it has no overrides of its own.
 */
package net.ixvetec.eschool.sharedlib.utils;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class MyAppGlideModule extends AppGlideModule {
}
