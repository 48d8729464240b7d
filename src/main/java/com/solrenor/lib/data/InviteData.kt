package com.solrenor.lib.data

class InviteData {
    var inviteqrcodeurl: String? = null
    /** the text shared with the invitation */
    var qrcodecontent: String = ""
}
