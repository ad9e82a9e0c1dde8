/*
 * Parses CSV text into one String[] per line. read() consumes and closes the stream, so each
 * CSVFile reads only once; loadCSV opens an asset and reads it. Commas inside double-quoted cells
 * are swapped for a marker and the quotes are dropped before the line is split on commas, then the
 * marker becomes a comma again. The token "1AAA1AAA1" becomes a newline. I/O errors become
 * RuntimeException.
 */
package jp.jalvodor.KanjiApp.util;

import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * 自家製CSVFileユーティリティ
 * 改行は(1AAA1AAA1)で脱出させ、ダブルクォーテーションで囲まれたセル内のカンマは一時的に置換して扱う
 */
public class CSVFile {

    InputStream inputStream;

    public CSVFile(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public List<String[]> read() {
        List<String[]> resultList = new ArrayList<String[]>();
        // InputStreamReader uses the platform default charset, which on Android is UTF-8.
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
        try {
            String csvLine;
            String[] rowData;
            // Matches one quoted run containing no quote characters; a doubled quote is not
            // treated as an escaped quote.
            Pattern p = Pattern.compile("\"([^\"]*)\"");
            while ((csvLine = br.readLine()) != null) {
                Boolean double_quates = false;
                if (0 <= csvLine.indexOf("\"")) {
                    Matcher m = p.matcher(csvLine);
                    String og = "";
                    while (m.find()) {
                        og = m.group();
                        // Example: 1,"a,b",c becomes 1,a<marker>b,c, which tokenizes to "1",
                        // "a,b", "c". String.replace changes every copy of the same quoted text on
                        // the line at once.
                        csvLine = csvLine.replace(m.group(), og.replace(",", "QQQQQQQQQQQQQQQQQQQQQQQQQQQ").replace("\"", ""));
                        double_quates = true;
                    }
                }
                // StringTokenizer skips empty fields, so "a,,b" gives two cells rather than three,
                // an empty quoted cell disappears and an empty line gives a zero-length row. Rows
                // can therefore differ in length.
                StringTokenizer st = new StringTokenizer(csvLine, ",");
                rowData = new String[st.countTokens()];
                int i = 0;
                String val;
                while (st.hasMoreTokens()) {
                    val = st.nextToken();
                    if (double_quates && 0 <= val.indexOf("QQQQQQQQQQQQQQQQQQQQQQQQQQQ")) {
                        val = val.replace("QQQQQQQQQQQQQQQQQQQQQQQQQQQ", ",");
                    }

                    if (0 <= val.indexOf("1AAA1AAA1")) {
                        val = val.replace("1AAA1AAA1", "\n");
                    }

                    rowData[i] = val;
                    i++;
                }
                resultList.add(rowData);
            }
            br.close();
        } catch (IOException ex) {
            throw new RuntimeException("Error in reading CSV file: " + ex);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                throw new RuntimeException("Error while closing input stream: " + e);
            }
        }
        return resultList;
    }

    //CSV読み込み(assetsからCSV読み込み用メソッド)
    public static List<String[]> loadCSV(Resources resources, String filename) {
        InputStream is = null;
        final AssetManager as = resources.getAssets();
        try {
            is = as.open(filename);
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable asset is rethrown as a RuntimeException instead of returning
            // an empty list.
            throw new RuntimeException("Error in opening CSV file: " + e);
        }
        CSVFile csvFile = new CSVFile(is);
        return csvFile.read();
    }
}
