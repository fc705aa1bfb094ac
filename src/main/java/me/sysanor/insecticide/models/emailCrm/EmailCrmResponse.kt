package me.sysanor.insecticide.models.emailCrm

/**
 * Reply of the e-mail CRM to an insert or update. Nothing in it is read, only logged, so it keeps
 * whatever top-level fields the CRM sends.
 */
class EmailCrmResponse : LinkedHashMap<String, Any?>()
