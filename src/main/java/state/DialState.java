package state;

/**
 * What back does on ThemesActivity: IDLE leaves, SELECT asks first, APPLIED imports again.
 */
public enum DialState {
    IDLE,
    SELECT,
    APPLIED
}
