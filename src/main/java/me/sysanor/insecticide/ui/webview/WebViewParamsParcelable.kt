/*
 * Writes a WebViewParams into an Android Parcel and reads it back, wrapping it so it can travel in
 * a Bundle. An IdentityCollection is threaded through both directions. Each instance gets an
 * integer id, and an instance seen again is written or resolved as that id alone.
 */
package me.sysanor.insecticide.ui.webview

import android.os.Parcel
import android.os.Parcelable

import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `WebViewParams$$Parcelable`(private val parcel: WebViewParams) : Parcelable, ParcelWrapper<WebViewParams> {

    override fun getParcel() = parcel

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = write(parcel, dest, flags, IdentityCollection())

    companion object {

        // @JvmField exposes CREATOR as the static field that Android looks up when it recreates
        // the wrapper from a Parcel.
        @JvmField
        val CREATOR = object : Parcelable.Creator<`WebViewParams$$Parcelable`>{

            override fun createFromParcel(source: Parcel) = `WebViewParams$$Parcelable`(read(source, IdentityCollection()))

            override fun newArray(size: Int) = arrayOfNulls<`WebViewParams$$Parcelable`>(size)

        }

        @JvmStatic
        fun write(parcel: WebViewParams, dest: Parcel, flags: Int, identityMap: IdentityCollection) {
            // A result of -1 means the instance has not been written yet. A repeat writes only its
            // id, so read must resolve it from its own map.
            val id = identityMap.getKey(parcel)
            if (id != -1) {
                dest.writeInt(id)
                return
            } else {
                dest.writeInt(identityMap.put(parcel))
            }



            dest.writeInt(parcel.statusBarColor)
            dest.writeString(parcel.url)
        }

        @JvmStatic
        fun read(parcel: Parcel, identityMap: IdentityCollection): WebViewParams {
            val id = parcel.readInt()
            return if (identityMap.containsKey(id)) {
                // A reserved id belongs to an instance that is still being built, so reaching it
                // again means a reference cycle.
                if (identityMap.isReserved(id)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                identityMap.get(id) as WebViewParams
            } else {
                val reservedKey = identityMap.reserve()
                val item = WebViewParams()
                identityMap.put(reservedKey, item)

                item.apply {

                    // Fields are read in the order write puts them: colour first, then URL.
                    statusBarColor = parcel.readInt()

                    url = parcel.readString()

                }

                identityMap.put(id, item)
                item
            }

        }

    }

}
