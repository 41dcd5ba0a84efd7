// Stand-in for the header-dialog library's button enum (not served here): which button of a dialog was pressed.
package dialogs;

public enum DialogButton {
    POSITIVE,
    NEGATIVE
}
