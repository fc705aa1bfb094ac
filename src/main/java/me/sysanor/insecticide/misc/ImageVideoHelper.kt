package me.sysanor.insecticide.misc

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.common.android.utils.ContextHelper

object ImageVideoHelper {
    fun loadImage(imageView: ImageView, url: String?) {
        if (url == null) return
        val context = ContextHelper.getContext() ?: return
        val correctUrl = if (url.contains("http:") || url.contains("https:")) url else "http://$url"
        Glide.with(context).load(correctUrl).into(imageView)
    }
}
