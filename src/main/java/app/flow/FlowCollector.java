/*
 * Collector contract: reset with a value, or emit one through a Kotlin continuation.
 */
package app.flow;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public interface FlowCollector  {

    void reset(Object value);

    Object emit(Object value, Continuation<? super Unit> continuation);
}
