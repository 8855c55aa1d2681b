package com.syverex.pocketconn.common;

// Holds a page number, title and subtitle.
public final class PageInfo {
    int pageNumber = 0;
    String title = "";
    String subtitle = "";

    public final int getPageNumber() {
        return this.pageNumber;
    }
    public final void setPageNumber(String number) {
        // Throws NumberFormatException on null, empty or non-numeric text, and pageNumber stays
        // unchanged.
        this.pageNumber = Integer.parseInt(number);
    }

    public final String getTitle() {
        return this.title;
    }
    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }
    public final void setSubtitle(String title) {
        this.subtitle = title;
    }
}
