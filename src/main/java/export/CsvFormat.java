package export;

import java.io.BufferedWriter;
import java.io.IOException;

// Common utilities for CSV export

public final class CsvFormat
{
    /**
     * QifExporter requests these columns too, so dropping one affects both exporters.
     */
    public static final String[] COLUMNS = {
            "item_date",
            "amount",
            "category_id",
            "memo",
            "currency_id",
            "tag_ids",
            "tag2_ids"
    };

    /**
     * Example: a"b is written as "a""b". The value must be non-null.
     */
    public static void writeQuoted(BufferedWriter bw, String value) throws IOException
    {
        bw.write('"');
        // embedded quotes are doubled so the field stays intact
        bw.write(value.replace("\"", "\"\""));
        bw.write('"');
    }
}
