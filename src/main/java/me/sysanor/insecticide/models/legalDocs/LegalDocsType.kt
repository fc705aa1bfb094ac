package me.sysanor.insecticide.models.legalDocs

import me.sysanor.insecticide.countryConfiguration.CountryConfiguration

/**
 * The legal documents whose current version is fetched. link is the version file's path, relative
 * to legal_docs_versions_base_url, from the country configuration; a missing entry gives "".
 */
enum class LegalDocsType(private val linkField: CountryConfiguration.Field) {
    TERMS_OF_USE(CountryConfiguration.Field.VERSION_TOS_LINK),
    PRIVACY_POLICY(CountryConfiguration.Field.VERSION_PP_LINK);

    val link: String
        get() = CountryConfiguration.get(linkField)?.stringValue ?: ""
}
