// Stands in for the outside helper library com.common.android.utils (not served by any registry):
// thrown (or printed) where a feature is not implemented.
package com.common.android.utils.exceptions

class NotImplementedException(message: String = "Not implemented.") : RuntimeException(message)
