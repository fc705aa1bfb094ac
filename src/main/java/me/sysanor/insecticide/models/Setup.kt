/*
 * Holds a flat bag of mutable string settings and gives it value semantics: equals, hashCode and
 * toString each walk every field in the same declared order. setGroupName fills the gn and gnts
 * pair from a GroupName entry held by LocalUser, creating and registering an entry when the lookup
 * misses. finilize stamps ns and copies eolptl from LocalUser. Any field added to the class has to
 * be added to all three of equals, hashCode and toString, or equal objects could hash differently.
 */
package me.sysanor.insecticide.models

import me.sysanor.insecticide.dispenser.GroupName
import me.sysanor.insecticide.misc.KViewExtensions
import me.sysanor.insecticide.storage.LocalUser

/**
 * No constructor parameters: every instance starts with its non-null fields as empty strings and
 * its nullable fields as null, and callers fill them by assignment.
 */
class Setup {
  /**
   * Non-null fields like this one can never be null, so equals compares them directly and hashCode
   * calls hashCode on them without a null guard.
   */
  var cid: String = ""
  var dn: String? = null
  var gn: String? = null
  var gnts: String? = null
  var htoff: String? = null
  var hton: String? = null
  var ltoff: String? = null
  var lton: String? = null
  var ocn: String = ""
  var pcc: String = ""
  var rcc: String? = null
  /**
   * Declared without a type, this and the following fields up to wssid are inferred as non-null
   * String from their empty-string initializer.
   */
  var prpk = ""
  var prsk = ""
  var rcn = ""
  var uuid = ""
  var wcip = ""
  var wsec = ""
  var wssid = ""
  var wpas: String? = null
  var htev: String? = null
  var ltev: String? = null
  var pat: String? = null
  var rat: String? = null
  var dgpwm: String? = null
  var drpwm: String? = null
  var tza: String? = null
  var er: String? = null
  var otahst: String? = null
  var otapth: String? = null
  var otaprt: String? = null
  var ns: String? = null
  var nssh: String? = null
  var nseh: String? = null
  var eolptl: String? = null
  var ncc: String? = null
  var ncn: String? = null
  var pns: String? = null
  var nlng: String? = null

  /**
   * Both gn and gnts are taken from the resolved GroupName, not from the argument. So this.gn
   * holds whatever the entry stores, which is not necessarily the string passed in.
   */
  fun setGroupName(gn: String) {
    val desc = this
    KViewExtensions.log(desc, "[setGroupName] gn: $gn")
    // A hit reuses the stored entry, and its gnts comes along with it.
    var groupName: GroupName? = LocalUser.groupNameByGn(gn)
    KViewExtensions.log(desc, "[setGroupName] groupName: $groupName")
    // On a miss, a new GroupName is built from the raw argument through setGnBase64Encoded and
    // handed to LocalUser.groupNames before its fields are copied here.
    if(groupName == null) {
      groupName = GroupName().setGnBase64Encoded(gn)
      LocalUser.groupNames(groupName)
    }
    this.gn = groupName.gn
    this.gnts = groupName.gnts
  }

  /**
   * Returns false at the first field that differs. Strings compare by content, and two nulls count
   * as equal.
   */
  override fun equals(o: Any?): Boolean {
    if(this === o)
      return true
    // Comparing javaClass rather than using an is check means only objects of exactly this runtime
    // class can ever be equal.
    if(o == null || javaClass != o.javaClass)
      return false

    val setup: Setup = o as Setup

    if(cid != setup.cid)
      return false
    if(dn != setup.dn)
      return false
    if(gn != setup.gn)
      return false
    if(gnts != setup.gnts)
      return false
    if(htoff != setup.htoff)
      return false
    if(hton != setup.hton)
      return false
    if(ltoff != setup.ltoff)
      return false
    if(lton != setup.lton)
      return false
    if(ocn != setup.ocn)
      return false
    if(pcc != setup.pcc)
      return false
    if(rcc != setup.rcc)
      return false
    if(prpk != setup.prpk)
      return false
    if(prsk != setup.prsk)
      return false
    if(rcn != setup.rcn)
      return false
    if(uuid != setup.uuid)
      return false
    if(wcip != setup.wcip)
      return false
    if(wsec != setup.wsec)
      return false
    if(wssid != setup.wssid)
      return false
    if(wpas != setup.wpas)
      return false
    if(htev != setup.htev)
      return false
    if(ltev != setup.ltev)
      return false
    if(pat != setup.pat)
      return false
    if(rat != setup.rat)
      return false
    if(dgpwm != setup.dgpwm)
      return false
    if(drpwm != setup.drpwm)
      return false
    if(tza != setup.tza)
      return false
    if(er != setup.er)
      return false
    if(otahst != setup.otahst)
      return false
    if(otapth != setup.otapth)
      return false
    if(otaprt != setup.otaprt)
      return false
    if(ns != setup.ns)
      return false
    if(nssh != setup.nssh)
      return false
    if(nseh != setup.nseh)
      return false
    if(eolptl != setup.eolptl)
      return false
    if(ncc != setup.ncc)
      return false
    if(ncn != setup.ncn)
      return false
    if(pns != setup.pns)
      return false
    return nlng == setup.nlng
  }

  /**
   * Uses the usual 31-multiplier fold in the same field order as equals, so equal objects get
   * equal hashes. A null field adds 0. For example, if cid hashed to 1 and dn were null, the
   * result after the dn step would be 31 * 1 + 0 = 31.
   */
  override fun hashCode(): Int {
    var result = cid.hashCode()
    result = 31 * result + (dn?.hashCode() ?: 0)
    result = 31 * result + (gn?.hashCode() ?: 0)
    result = 31 * result + (gnts?.hashCode() ?: 0)
    result = 31 * result + (htoff?.hashCode() ?: 0)
    result = 31 * result + (hton?.hashCode() ?: 0)
    result = 31 * result + (ltoff?.hashCode() ?: 0)
    result = 31 * result + (lton?.hashCode() ?: 0)
    result = 31 * result + ocn.hashCode()
    result = 31 * result + pcc.hashCode()
    result = 31 * result + (rcc?.hashCode() ?: 0)
    result = 31 * result + prpk.hashCode()
    result = 31 * result + prsk.hashCode()
    result = 31 * result + rcn.hashCode()
    result = 31 * result + uuid.hashCode()
    result = 31 * result + wcip.hashCode()
    result = 31 * result + wsec.hashCode()
    result = 31 * result + wssid.hashCode()
    result = 31 * result + (wpas?.hashCode() ?: 0)
    result = 31 * result + (htev?.hashCode() ?: 0)
    result = 31 * result + (ltev?.hashCode() ?: 0)
    result = 31 * result + (pat?.hashCode() ?: 0)
    result = 31 * result + (rat?.hashCode() ?: 0)
    result = 31 * result + (dgpwm?.hashCode() ?: 0)
    result = 31 * result + (drpwm?.hashCode() ?: 0)
    result = 31 * result + (tza?.hashCode() ?: 0)
    result = 31 * result + (er?.hashCode() ?: 0)
    result = 31 * result + (otahst?.hashCode() ?: 0)
    result = 31 * result + (otapth?.hashCode() ?: 0)
    result = 31 * result + (otaprt?.hashCode() ?: 0)
    result = 31 * result + (ns?.hashCode() ?: 0)
    result = 31 * result + (nssh?.hashCode() ?: 0)
    result = 31 * result + (nseh?.hashCode() ?: 0)
    result = 31 * result + (eolptl?.hashCode() ?: 0)
    result = 31 * result + (ncc?.hashCode() ?: 0)
    result = 31 * result + (ncn?.hashCode() ?: 0)
    result = 31 * result + (pns?.hashCode() ?: 0)
    result = 31 * result + (nlng?.hashCode() ?: 0)
    return result
  }

  /**
   * Every value is printed inside single quotes, so a null field prints as 'null' and cannot be
   * told apart from the four-letter string "null".
   */
  override fun toString(): String {
    return "Setup{" +
      "cid='$cid'" +
      ", dn='$dn'" +
      ", gn='$gn'" +
      ", gnts='$gnts'" +
      ", htoff='$htoff'" +
      ", hton='$hton'" +
      ", ltoff='$ltoff'" +
      ", lton='$lton'" +
      ", ocn='$ocn'" +
      ", pcc='$pcc'" +
      ", rcc='$rcc'" +
      ", prpk='$prpk'" +
      ", prsk='$prsk'" +
      ", rcn='$rcn'" +
      ", uuid='$uuid'" +
      ", wcip='$wcip'" +
      ", wsec='$wsec'" +
      ", wssid='$wssid'" +
      ", wpas='$wpas'" +
      ", htev='$htev'" +
      ", ltev='$ltev'" +
      ", pat='$pat'" +
      ", rat='$rat'" +
      ", dgpwm='$dgpwm'" +
      ", drpwm='$drpwm'" +
      ", tza='$tza'" +
      ", er='$er'" +
      ", otahst='$otahst'" +
      ", otapth='$otapth'" +
      ", otaprt='$otaprt'" +
      ", ns='$ns'" +
      ", nssh='$nssh'" +
      ", nseh='$nseh'" +
      ", eolptl='$eolptl'" +
      ", ncc='$ncc'" +
      ", ncn='$ncn'" +
      ", pns='$pns'" +
      ", nlng='$nlng'" +
      '}'
  }

  /**
   * Both fields set here take part in equals and hashCode. Calling this therefore changes equality
   * with copies that were not finalized, unless those already held "0" and the same eolptl.
   */
  fun finilize() {
    ns = "0"
    eolptl = LocalUser.eolptl
  }
}
