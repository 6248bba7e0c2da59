/*
 * Shows a list of contact people taken from the app-wide config and lets the user call, email or
 * WhatsApp each one. onViewCreated builds the nested adapter from that config and stores it in
 * yourAppAdapterKt, then installs a touch listener on the same RecyclerView. The listener looks
 * rows up by position in that stored adapter's data, so the adapter must be assigned before any
 * click can be handled. Call and WhatsApp build their number by joining countryCode with the
 * relevant mobile field, while email passes the address alone to sendEmail.
 */
package com.norvirex.norvirex.association

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ShareCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.YourAppContactUsData

class YourAppContactUsFragment : Fragment() {
    /**
     * Kept in a field so that the click listener can read the row data by adapter position; it
     * stays null when the config has no contact list.
     */
    var yourAppAdapterKt: YourAppAdapterKt? = null

    class YourAppAdapterKt(layoutResId: Int, data: MutableList<YourAppContactUsData>) :
        BaseQuickAdapter<YourAppContactUsData, BaseViewHolder>(layoutResId, data) {
        /**
         * Each icon's flag is true only when its field holds non-blank text, so a row with, say,
         * no email passes false for ivMail.
         */
        override fun convert(baseViewHolder: BaseViewHolder, yourAppContactUsData: YourAppContactUsData?) {
            baseViewHolder.setText(R.id.tvPersonName,yourAppContactUsData?.name)
            baseViewHolder.setText(R.id.tvDesignation,yourAppContactUsData?.role)

            baseViewHolder.setGone(R.id.tvDesignation,!yourAppContactUsData?.role.isNullOrBlank())
            baseViewHolder.setGone(R.id.ivCall,!yourAppContactUsData?.mobile.isNullOrBlank())
            baseViewHolder.setGone(R.id.ivMail,!yourAppContactUsData?.email.isNullOrBlank())
            baseViewHolder.setGone(com.norvirex.stpl.R.id.ivWhatsApp,!yourAppContactUsData?.whatsappMobile.isNullOrBlank())

            // Registering these child ids is what routes taps on the icons to onItemChildClick
            // below rather than to onSimpleItemClick.
            baseViewHolder.addOnClickListener(R.id.ivCall)
            baseViewHolder.addOnClickListener(R.id.ivMail)
            baseViewHolder.addOnClickListener(com.norvirex.stpl.R.id.ivWhatsApp)

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.your_app_contact, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val data = NorviRex.getApp().yourAppConfig.contactUsData

        // With no contact data the RecyclerView gets a null adapter and every click branch below
        // finds nothing to act on.
        yourAppAdapterKt = data?.let { YourAppAdapterKt(R.layout.raw_your_app_contact,it) }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = yourAppAdapterKt

        setItemClickListener()



    }

    fun setItemClickListener(){
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
            }

            // position indexes the adapter's data list, so row 2's call icon reads data[2].
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)
                if (view != null && view?.id == R.id.ivCall) {
                    // Both parts are joined as text, so countryCode "+1" and mobile "5550100" give
                    // "+15550100".
                    dialPhoneNumber(yourAppAdapterKt?.data?.get(position)?.countryCode+ yourAppAdapterKt?.data?.get(position)?.mobile)
                } else if (view != null && view?.id == R.id.ivMail) {
                    yourAppAdapterKt?.data?.get(position)?.email?.let { sendEmail(it) }
                }else if (view != null && view?.id == com.norvirex.stpl.R.id.ivWhatsApp) {
                    Utils.startShareWhatsAppStatus(
                        activity,
                        "", yourAppAdapterKt?.data?.get(position)?.countryCode+ yourAppAdapterKt?.data?.get(position)?.whatsappMobile)
                }
            }
        })
    }

    fun dialPhoneNumber(phoneNumber: String) {
        val intent: Intent?
        try {
            intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showToast(activity, getString(R.string.error_device_not_supported), 1, true)
        }
    }

    /**
     * Opens an app chooser for a message/rfc822 intent addressed to the given email with empty
     * subject and body; the failure branch does nothing.
     */
    fun sendEmail(email: String) {
        try {
            ShareCompat.IntentBuilder.from(activity!!)
                .setType("message/rfc822")
                .addEmailTo(email)
                .setSubject("")
                .setText("")
                .setChooserTitle("Email")
                .startChooser()
        } catch (e:Exception){
        }
    }

}
