/*
 * Renders markdown into a MarkdownView from fragment arguments. An asset file name takes priority
 * over a URL, and if neither is given the view stays empty.
 */
package me.sysanor.insecticide.ui.markdown

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.solnelix.homemat.R
import com.mukesh.MarkdownView
import kotlin.jvm.JvmField
import me.sysanor.insecticide.ui.BaseFragment

class MarkdownFragment : BaseFragment() {
    override val layout: Int = R.layout.fragment_markdown

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
     // TextUtils.isEmpty is true for null, so missing arguments or a missing key fall through to
     // the URL check.
     if (!TextUtils.isEmpty(arguments?.getString(MARKDOWN_FILENAME))) {
         requireView().findViewById<MarkdownView>(R.id.markdown_view).loadMarkdownFromAssets(arguments?.getString(MARKDOWN_FILENAME))
     } else if (!TextUtils.isEmpty(arguments?.getString(MARKDOWN_URL))) {
     requireView().findViewById<MarkdownView>(R.id.markdown_view).loadUrl(arguments?.getString(MARKDOWN_URL))
     }
    }

    companion object {
        /**
         * JvmField exposes these argument keys as plain static fields for Java callers building
         * the Bundle.
         */
        @JvmField
        var MARKDOWN_FILENAME = "MARKDOWN_FILENAME"
        @JvmField
        var MARKDOWN_URL = "MARKDOWN_URL"
    }
}
