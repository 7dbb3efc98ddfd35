package util

import java.util.regex.Pattern

object PatternUtil {
    /**
     * An 11-digit mobile number starting with 1; use matcher(s).matches() to test the whole text.
     */
    val tel: Pattern = Pattern.compile("1\\d{10}")
}
