// Stand-in for the header-dialog library's header style enum (not served here): the title sits in the coloured header.
package dialogstyle;

public enum HeaderType {
    HEADER_WITH_TITLE
}
