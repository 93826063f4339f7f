/*
 * Holds one titled document link and turns it into a link for display. getLinkDocument strips any
 * query string, wraps links whose extension is a PDF or office type in an embedded online viewer
 * address, and returns other links unchanged.
 */
package com.valranor.android.core.objects;

import java.io.Serializable;

public class DocumentDataObj implements Serializable {
    public String title;
    public String url;

    /**
     * Treats both a missing url and the literal "N/A" as having no link.
     */
    public boolean isInvalidUrl() {
        return url == null || "N/A".equals(url);
    }

    /**
     * Requires url to be non-null. Example: "a/b.pdf?x=1" is cut to "a/b.pdf", matched as pdf, and
     * returned as the viewer address with that path appended unencoded, followed by
     * "&embedded=true".
     */
    public String getLinkDocument() {
        String returnLink;
        String linkDocument = url;
        // drop the query string, if any
        int queryIndex = url.indexOf("?");
        // A "?" at index 0 is not stripped, so the whole string is kept.
        if (queryIndex > 0){
            linkDocument = url.substring(0, queryIndex);
        }
        if (isDocument(linkDocument)){
            String newLinkDocument = "http://docs.google.com/viewer?url=";
            newLinkDocument += linkDocument;
            newLinkDocument +="&embedded=true";
            returnLink = newLinkDocument;
        }else {
            returnLink = linkDocument;
        }
        return returnLink;
    }

    private static final String [] documents = new String[]{
            "pdf","doc","docx","ppt","pptx","xls","xlsx"
    };

    public boolean isDocument(String urlLink) {
        if (urlLink != null) {
            int dotIndex = urlLink.lastIndexOf(".");
            // With no dot, lastIndexOf gives -1, so substring(0) compares the whole string.
            // Matching is case-sensitive, so "PDF" is not treated as a document.
            if (dotIndex != 0 && dotIndex < urlLink.length()) {
                String type = urlLink.substring(dotIndex + 1, urlLink.length());
                for (String doc : documents){
                    if (doc.equals(type)){
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
