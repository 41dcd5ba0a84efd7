package app.flow;

import r8.u_2;

import u8.d_2;

public interface FlowCollector  {

    void reset(Object value);

    /**
     * emit returns Object, and its last argument is the caller's continuation.
     */
    Object emit(Object value, d_2<? super u_2> continuation);
}
