/*
 * Hands out shared executors: a five-thread main pool, a two-thread small pool, and single-thread
 * pools kept by name, with the default pool being the named pool under DEFAULT_POOL_NAME. Each
 * ManagedPool builds its ThreadPoolExecutor lazily on the first execute and rebuilds it after a
 * shutdown, so a pool can be shut down and then reused. Every ManagedPool method is synchronized
 * on its pool, so execute, removal and shutdown never interleave.
 */
package com.qualatec.cloudcampus.player;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {

    public static final String DEFAULT_POOL_NAME = "DEFAULT_SINGLE_POOL_NAME";
    private static volatile ManagedPool mainPool = null;
    private static final Object mainPoolLock = new Object();
    private static volatile ManagedPool smallPool = null;
    private static final Object smallPoolLock = new Object();
    private static ManagedPool singlePool = null;
    private static final Object singlePoolLock = new Object();
    /**
     * Entries are never removed, so each distinct name keeps its pool for the life of the process,
     * and equal names share one pool.
     */
    private static Map<String, ManagedPool> namedPools = new HashMap<>();
    private static final Object namedPoolsLock = new Object();

    public static ManagedPool getMainPool(){
        if ( mainPool == null ){
            synchronized ( mainPoolLock ){
                if ( mainPool == null ){
                    mainPool = new ManagedPool(5, 5, 1L);
                }
            }
        }
        return mainPool;
    }

    public static ManagedPool getSmallPool(){
        if ( smallPool == null ){
            synchronized ( smallPoolLock ){
                if ( smallPool == null ){
                    smallPool = new ManagedPool(2, 2, 1L);
                }
            }
        }
        return smallPool;
    }

    public static ManagedPool getDefaultPool(){
        return getNamedPool(DEFAULT_POOL_NAME);
    }


    public static ManagedPool getNamedPool(String name){
        synchronized ( namedPoolsLock ){
            ManagedPool pool = namedPools.get(name);
            if ( pool == null ){
                pool = new ManagedPool(1, 1, 1L);
                namedPools.put(name, pool);
            }
            return pool;
        }
    }


    public static class ManagedPool{
        private ThreadPoolExecutor executor;
        private int corePoolSize;
        private int maxPoolSize;
        private long keepAliveSeconds;

        private ManagedPool(int corePoolSize, int maxPoolSize, long keepAliveSeconds) {
            this.corePoolSize = corePoolSize;
            this.maxPoolSize = maxPoolSize;
            this.keepAliveSeconds = keepAliveSeconds;
        }

        public synchronized void execute(Runnable task){
            if ( task != null ){
                // A new executor is built when none exists or the last one was shut down, so tasks
                // submitted after shutdown run on fresh threads.
                if ( executor == null || executor.isShutdown() ){
                    // The queue is unbounded, so threads never grow past corePoolSize, and extra
                    // tasks wait in the queue instead of being rejected.
                    executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
                }
                executor.execute(task);
            }
        }


        public synchronized void removeTask(Runnable task) {
            // isTerminating implies isShutdown, so this test holds until the executor has fully
            // terminated; only tasks still in the queue can be removed, never running ones.
            if ( executor != null && ( !executor.isShutdown() || executor.isTerminating() )  ){
                executor.getQueue().remove(task);
            }
        }

        public synchronized boolean hasTask(Runnable task){
            return  executor != null && ( !executor.isShutdown() || executor.isTerminating() ) &&
                    executor.getQueue().contains(task);
        }


        public synchronized void shutdown(){
            if ( executor != null && ( !executor.isShutdown() || executor.isTerminating() )  ){
                // shutdownNow interrupts running tasks and drops queued ones; forceShutdown below
                // does exactly the same.
                executor.shutdownNow();
            }
        }

        public synchronized void forceShutdown() {
            if ( executor != null && ( !executor.isShutdown() || executor.isTerminating() )  ){
                executor.shutdownNow();
            }
        }
    }

}
