/*
 * A string pair that also carries a typeface base path; it is the record type applyTempletUpdates
 * matches against templets.
 */
package com.miritix.camera.android.database.text;

import com.miritix.camera.android.database.StringPair;

public class ResourcePathRecord extends StringPair {

    /**
     * Copied onto the matching templet's typefaceBasePath; stays null unless set.
     */
    public String typefaceBasePath;

    public ResourcePathRecord(String first, String second) {
        super(first, second);
    }

    public void setTypefaceBasePath(String typefaceBasePath) {
        this.typefaceBasePath = typefaceBasePath;
    }

    public String getTypefaceBasePath() {
        return typefaceBasePath;
    }
}
