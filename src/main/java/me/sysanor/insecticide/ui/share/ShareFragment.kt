/*
 * Shows a bottom sheet with a three-column grid of apps that can share a link. setupDialog
 * inflates the layout and makes hiding the sheet dismiss the dialog. It then subscribes to
 * SharingHelper().getShareUrl() on the main thread. On success the progress view is hidden and
 * AppAdapter loads mail apps, then messaging apps. On error only the progress view is hidden, so
 * the grid stays empty. Tapping a grid cell starts that target's share intent, pinned to its
 * component. The subscription is cancelled in onDestroyView.
 */
package me.sysanor.insecticide.ui.share

import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialogFragment
import android.support.design.widget.CoordinatorLayout
import android.support.v4.app.ShareCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.common.android.utils.ContextHelper
import com.solnelix.homemat.R

import kotlinx.android.synthetic.main.dialog_fragment_share.view.*

import me.sysanor.insecticide.misc.Extensions
import me.sysanor.insecticide.network.SharingHelper

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class ShareFragment : BottomSheetDialogFragment(){

    var adapter: AppAdapter? = null

    /**
     * Without dismiss, swiping the sheet to STATE_HIDDEN would leave the dialog fragment showing
     * with no visible content.
     */
    private val bottomSheetBehaviorCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss()
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val contentView = View.inflate(context, R.layout.dialog_fragment_share, null)
        dialog.setContentView(contentView)
        // The content view's parent is the sheet container, whose CoordinatorLayout params carry
        // the behavior. If the params or the behavior are null, the callback is not attached.
        val params = (contentView.parent as View).layoutParams as CoordinatorLayout.LayoutParams?
        val behavior = params?.behavior
        (behavior as BottomSheetBehavior<*>?)?.setBottomSheetCallback(bottomSheetBehaviorCallback)
        // The adapter starts empty and receives items only when the share URL arrives.
        adapter = AppAdapter(activity)
        (contentView.findViewById(R.id.gridView) as RecyclerView?)?.layoutManager = GridLayoutManager(activity, 3)
        (contentView.findViewById(R.id.gridView) as RecyclerView?)?.adapter = adapter

        // The result is observed on the main thread because both handlers change views and the
        // adapter. The Subscription is kept so onDestroyView can stop a late result from reaching
        // a destroyed view.
        subscription = SharingHelper().getShareUrl().observeOn(AndroidSchedulers.mainThread()).subscribe({ shareUrl ->
            contentView.progress.visibility = View.GONE
            adapter?.loadApps(shareUrl)
        }, { _ ->
            contentView.progress.visibility = View.GONE
        })

    }

    var subscription: Subscription? = null

    override fun onDestroyView() {
        super.onDestroyView()
        subscription?.unsubscribe()
    }

    /**
     * Pairs a resolved activity with the intent to launch. Its identity is the package name plus
     * the activity name.
     */
    class ShareTarget(val info: ResolveInfo, val intent: Intent) {
        val componentName: ComponentName

        init {
            componentName = ComponentName(info.activityInfo?.applicationInfo?.packageName,
                    info.activityInfo?.name)
        }

        /**
         * Equality ignores info and intent, so the same activity found by both queries counts as
         * one target.
         */
        override fun equals(other: Any?): Boolean {
            return when {
                this === other -> true
                other?.javaClass != javaClass -> false
                else -> componentName == (other as ShareTarget).componentName
            }
        }

        override fun hashCode(): Int {
            return componentName.hashCode()
        }
    }

    class AppAdapter(val context: Context) : RecyclerView.Adapter<AppViewHolder>() {

        private val infos = mutableListOf<ShareTarget>()

        /**
         * Mail is loaded first. queryApps keeps the first copy of a duplicate, so an app matching
         * both queries keeps the HTML mail intent.
         */
        fun loadApps(shareUrl: String) {
            loadMailApps(shareUrl)
            loadMessagingApps(shareUrl)
        }

        private fun loadMailApps(shareUrl: String) {

            // Every literal {SHARE_LINK} is replaced, matching case exactly, with
            // Extensions.linkFromUrl(shareUrl). The messaging body inserts the raw URL instead.
            val body = context.getString(R.string.mail_sharing_body).replace("{SHARE_LINK}", Extensions.linkFromUrl(shareUrl), false)

            val shareIntent = ShareCompat.IntentBuilder.from(ContextHelper.getActivity())
                    .setType("text/html")
                    .setHtmlText(body)
                    .setSubject(context.getString(R.string.deep_link_share_email_subject_title))
                    .intent

            // This intent is used only to find apps that handle mailto:. The launched intent is
            // shareIntent, which carries the HTML body and subject.
            val emailIntent = Intent()
            emailIntent.setAction(Intent.ACTION_SENDTO)
            emailIntent.setData(Uri.parse("mailto:"))

            queryApps(shareIntent, emailIntent)

        }

        private fun loadMessagingApps(shareUrl: String) {

            val body = context.getString(R.string.sharing_message_other_apps).replace("{SHARE_LINK}", shareUrl, false)
            val sendIntent = ShareCompat.IntentBuilder.from(ContextHelper.getActivity())
                    .setType("text/plain")
                    .setText(body)
                    .setSubject(context.getString(R.string.deep_link_share_email_subject_title))
                    .intent

            // This query matches any activity that accepts ACTION_SEND with text/plain.
            val messageIntent = Intent()
            messageIntent.action = Intent.ACTION_SEND
            messageIntent.type = "text/plain"

            queryApps(sendIntent, messageIntent)

        }

        /**
         * Apps are found with queryIntent, but every target stores shareIntent. Each new target is
         * appended and announced at its own index. For example, with 2 items present, adding one
         * gives size 3 and notifyItemInserted(2). Targets already in infos are skipped.
         */
        private fun queryApps(shareIntent: Intent, queryIntent: Intent) {
            val resInfos = context.packageManager.queryIntentActivities(queryIntent,
                    PackageManager.GET_RESOLVED_FILTER)
            val targets = resInfos.map{ ShareTarget(it, shareIntent) }
            (0 until targets.size).forEach { i ->
                val target = targets[i]
                if (!infos.contains(target)) {
                    infos.add(targets[i])
                    notifyItemInserted(infos.size - 1)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup?,
                                        viewType: Int): AppViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_fragment_share_item, parent, false)
            val appViewHolder = AppViewHolder(view)
            appViewHolder.imageView = view.findViewById(R.id.image) as ImageView
            appViewHolder.labelView = view.findViewById(R.id.label) as TextView
            // The listener reads holder.target when clicked, so a recycled holder launches
            // whatever it is bound to now. All targets from one query share a single intent
            // object, so the component is set just before each launch.
            view.setOnClickListener{
                val intent = appViewHolder.target?.intent
                intent?.component = appViewHolder.target?.componentName
                context.startActivity(intent)
            }
            return appViewHolder
        }

        /**
         * The icon and label are loaded from PackageManager on every bind. Assigning target here
         * is what gives the click listener something to launch.
         */
        override fun onBindViewHolder(holder: AppViewHolder?, position: Int) {
            val shareInfo = infos[position]
            val info = shareInfo.info
            val pm = context.packageManager
            holder?.imageView?.setImageDrawable(info.loadIcon(pm))
            holder?.labelView?.text = info.loadLabel(pm)
            holder?.target = shareInfo
        }

        override fun getItemCount(): Int {
            return infos.size
        }
    }

    /**
     * The two views are set in onCreateViewHolder. target stays null until the first
     * onBindViewHolder, and a click before binding starts a null intent.
     */
    class AppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView? = null
        var labelView: TextView? = null
        var target: ShareTarget? = null
    }
}
