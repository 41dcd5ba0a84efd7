/*
 * Creates RxJava schedulers once, when this class is initialized, and exposes the I/O one through
 * io(). Each scheduler other than the trampoline is built by handing a Callable to an
 * RxJavaPlugins init hook. The Callable returns a static holder field, so the concrete scheduler
 * is constructed only when the hook calls it.
 */
package app.scheduler;

import java.util.concurrent.Callable;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.NewThreadScheduler;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;
import io.reactivex.plugins.RxJavaPlugins;

public final class Schedulers  {

    /**
     * With no init handler registered, RxJavaPlugins calls the Callable directly; a registered
     * handler receives the Callable instead and may return a different scheduler.
     */
    static final  Scheduler computationScheduler = RxJavaPlugins.initComputationScheduler(new ComputationCallable());
    static final  Scheduler ioScheduler = RxJavaPlugins.initIoScheduler(new IoCallable());
    static final  Scheduler newThreadScheduler = RxJavaPlugins.initNewThreadScheduler(new NewThreadCallable());
    /**
     * The trampoline comes straight from TrampolineScheduler.instance(), without a holder or callable.
     */
    static final  Scheduler trampolineScheduler = TrampolineScheduler.instance();
    static final  Scheduler singleScheduler = RxJavaPlugins.initSingleScheduler(new SingleCallable());
    public static Scheduler io(){
        // The scheduler passes through RxJavaPlugins.onIoScheduler on each call, so an I/O
        // override installed after class initialization still takes effect.
        return RxJavaPlugins.onIoScheduler(ioScheduler);
    }
    static final class IoCallable implements Callable<Scheduler> {
        @Override
        public Scheduler call()  {
            return IoHolder.instance;
        }
    }
    static final class ComputationCallable implements Callable<Scheduler> {
        @Override
        public Scheduler call()  {
            return ComputationHolder.instance;
        }
    }
    static final class SingleCallable implements Callable<Scheduler> {
        @Override
        public Scheduler call()  {
            return SingleHolder.instance;
        }
    }
    static final class NewThreadCallable implements Callable<Scheduler> {
        @Override
        public Scheduler call()  {
            return NewThreadHolder.instance;
        }
    }
    /**
     * Each holder class loads on first access, which happens inside the matching Callable, so its
     * scheduler is built at that point.
     */
    static final class SingleHolder {
        static final Scheduler instance = new SingleScheduler();
    }
    static final class NewThreadHolder {
        static final Scheduler instance = new NewThreadScheduler();
    }
    static final class IoHolder {
        static final Scheduler instance = new IoScheduler();
    }
    static final class ComputationHolder {
        static final Scheduler instance = new ComputationScheduler();
    }
}
