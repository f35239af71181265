// Stand-in for NoHttp's com.yanzhenjie.nohttp.rest.RequestQueue (not served by a registry): N
// worker threads run the added requests, highest priority first, then in the order added, and the
// listener hears of each on the main thread.
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.Logger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestQueue {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AtomicInteger sequence = new AtomicInteger();
    private final PriorityBlockingQueue<Request<?>> queue = new PriorityBlockingQueue<>(11, new Comparator<Request<?>>() {
        @Override
        public int compare(Request<?> a, Request<?> b) {
            int byPriority = b.getPriority().compareTo(a.getPriority());
            return byPriority != 0 ? byPriority : Integer.compare(a.sequence, b.sequence);
        }
    });
    // Added and not yet finished, so that they can be cancelled.
    private final Set<Request<?>> unfinished = new HashSet<>();
    private final List<Thread> workers = new ArrayList<>();
    private volatile boolean stopped = false;

    public RequestQueue(int threadPoolSize) {
        for (int i = 0; i < threadPoolSize; i++) {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (!stopped) {
                            Request<?> request = queue.take();
                            execute(request);
                            synchronized (unfinished) {
                                unfinished.remove(request);
                            }
                        }
                    } catch (InterruptedException e) {
                        // stop() ends the worker.
                    }
                }
            }, "NoHttp-RequestQueue-" + i);
            // A queue that is never stopped does not keep the process alive.
            worker.setDaemon(true);
            workers.add(worker);
        }
    }

    public void start() {
        for (Thread worker : workers) {
            worker.start();
        }
    }

    /**
     * The listener may be null. A request that was cancelled before it ran is dropped unheard;
     * one cancelled while running hears onFinish only.
     */
    public <T> void add(int what, Request<T> request, OnResponseListener<T> listener) {
        request.what = what;
        request.listener = listener;
        request.sequence = sequence.getAndIncrement();
        synchronized (unfinished) {
            unfinished.add(request);
        }
        queue.add(request);
    }

    private <T> void execute(final Request<T> request) {
        if (request.isCanceled()) {
            return;
        }
        final OnResponseListener<T> listener = request.listener;
        final int what = request.what;
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart(what);
                }
            });
        }
        Logger.d("Request " + what + ": " + request.buildUrl());
        final Response<T> response = request.execute();
        Logger.d("Response " + what + ": " + response.getHeaders().getResponseCode()
                + ", " + response.getException());
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!request.isCanceled()) {
                        if (response.getException() == null) {
                            listener.onSucceed(what, response);
                        } else {
                            listener.onFailed(what, response);
                        }
                    }
                    listener.onFinish(what);
                }
            });
        }
    }

    public void cancelAll() {
        synchronized (unfinished) {
            for (Request<?> request : unfinished) {
                request.cancel();
            }
        }
    }

    public void cancelBySign(Object sign) {
        synchronized (unfinished) {
            for (Request<?> request : unfinished) {
                if (sign.equals(request.getCancelSign())) {
                    request.cancel();
                }
            }
        }
    }

    /**
     * The workers end once the request they are running, if any, is done.
     */
    public void stop() {
        stopped = true;
        for (Thread worker : workers) {
            worker.interrupt();
        }
    }
}
