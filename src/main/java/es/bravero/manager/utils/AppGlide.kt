package es.bravero.manager.utils

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * With no overrides, Glide runs with its default configuration.
 */
@GlideModule // the @GlideModule is necessary to have it compiled by apt
class AppGlide : AppGlideModule()
