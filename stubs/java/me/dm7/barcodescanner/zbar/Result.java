/* Stand-in for me.dm7.barcodescanner.zbar.Result (zbar barcode scanner). */
package me.dm7.barcodescanner.zbar;

/**
 * The text of one scanned barcode.
 */
public class Result {

    private final String contents;

    public Result(String contents) {
        this.contents = contents;
    }

    public String getContents() {
        return contents;
    }
}
