package app.scheduler;

import java.util.concurrent.Callable;

import m8.b_2;
import m8.d_2;
import m8.e_2;
import m8.k_2;
import m8.l_2;

/**
 * Each instance lives in its own holder class. The JVM creates it once, thread-safely, the first
 * time that holder is touched.
 */
public final class Schedulers  {

    /**
     * The callables put off touching the holder classes until call() runs, so no scheduler is
     * built before it is asked for.
     */
    static final  a8.f_2 computationScheduler = o8.a_2.h(new ComputationCallable());
    static final  a8.f_2 ioScheduler = o8.a_2.e(new IoCallable());
    static final  a8.f_2 newThreadScheduler = o8.a_2.f(new NewThreadCallable());
    /**
     * The trampoline comes straight from l_2.c(), without a holder or callable.
     */
    static final  a8.f_2 trampolineScheduler = l_2.c();
    static final  a8.f_2 singleScheduler = o8.a_2.g(new SingleCallable());
    public static a8.f_2 getMainScheduler(){
        return o8.a_2.k(ioScheduler);
    }
    static final class IoCallable implements Callable<a8.f_2> {
        @Override
        public a8.f_2 call()  {
            return IoHolder.instance;
        }
    }
    static final class ComputationCallable implements Callable<a8.f_2> {
        @Override
        public a8.f_2 call()  {
            return ComputationHolder.instance;
        }
    }
    static final class SingleCallable implements Callable<a8.f_2> {
        @Override
        public a8.f_2 call()  {
            return SingleHolder.instance;
        }
    }
    static final class NewThreadCallable implements Callable<a8.f_2> {
        @Override
        public a8.f_2 call()  {
            return NewThreadHolder.instance;
        }
    }
    static final class SingleHolder {
        static final a8.f_2 instance = new e_2();
    }
    static final class NewThreadHolder {
        static final a8.f_2 instance = new d_2();
    }
    static final class IoHolder {
        static final a8.f_2 instance = new b_2();
    }
    static final class ComputationHolder {
        static final a8.f_2 instance = new k_2();
    }
}
