package call;

import android.net.Uri;
import android.telecom.Call;
import android.telecom.VideoProfile;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Holds the current call and sends each of its state changes on one stream. A new subscriber
 * gets the latest state first.
 */
public class CallMonitor {

    private static final BehaviorSubject<CallState> updates = BehaviorSubject.create();

    private static Call call;

    private static final Call.Callback callback = new Call.Callback() {
        @Override
        public void onStateChanged(Call call, int state) {
            updates.onNext(new CallState(toState(state), numberOf(call)));
        }
    };

    /**
     * Takes over the given call and sends its current state; null only lets go of the old one.
     */
    public static void setCall(Call newCall) {
        if (call != null) {
            call.unregisterCallback(callback);
        }
        call = newCall;
        if (call != null) {
            call.registerCallback(callback);
            updates.onNext(new CallState(toState(call.getState()), numberOf(call)));
        }
    }

    public static Observable<CallState> getUpdateObservable() {
        return updates;
    }

    public static void hangup() {
        if (call != null) {
            call.disconnect();
        }
    }

    public static void answer() {
        if (call != null) {
            call.answer(VideoProfile.STATE_AUDIO_ONLY);
        }
    }

    private static CallState.State toState(int state) {
        switch (state) {
            case Call.STATE_CONNECTING:
                return CallState.State.CONNECTING;
            case Call.STATE_DIALING:
                return CallState.State.DIALING;
            case Call.STATE_RINGING:
                return CallState.State.RINGING;
            case Call.STATE_ACTIVE:
                return CallState.State.ACTIVE;
            case Call.STATE_DISCONNECTED:
                return CallState.State.DISCONNECTED;
            default:
                return CallState.State.UNKNOWN;
        }
    }

    /**
     * The number of a "tel:" handle, e.g. "tel:5551234" gives "5551234".
     */
    private static String numberOf(Call call) {
        Call.Details details = call.getDetails();
        Uri handle = details == null ? null : details.getHandle();
        return handle == null ? null : handle.getSchemeSpecificPart();
    }
}
