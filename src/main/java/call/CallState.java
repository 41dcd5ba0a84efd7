package call;

/**
 * One update of the current call: its state and the number on the other end (null when the call
 * carries none).
 */
public class CallState {

    public enum State {
        CONNECTING, DIALING, RINGING, ACTIVE, DISCONNECTED, UNKNOWN
    }

    private final State state;
    private final String number;

    public CallState(State state, String number) {
        this.state = state;
        this.number = number;
    }

    public State getState() {
        return state;
    }

    public String getNumber() {
        return number;
    }
}
