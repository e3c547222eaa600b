package app.text

/**
 * The year-month-day sample of the date format choices: 31 December of year, e.g. "2024/12/31".
 */
fun formatSampleDate(separator: Any?, year: Int): String = "$year$separator" + "12$separator" + "31"
