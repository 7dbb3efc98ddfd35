/*
 * Runs an RxRunnable's run() on the io scheduler and hands its result to onUI on the Android main
 * thread, or hands its failure to onError.
 */
package util

import api.RxRunnable

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

object AsyncUtil {
    fun <T> runThread(runnable: RxRunnable<T>) {
        Flowable.create(FlowableOnSubscribe<T> { e ->
            val value = runnable.run()
            if (value != null) {
                e.onNext(value)
                e.onComplete()
            } else {
                // A null result is reported as an error, so onUI never receives null; exceptions
                // thrown by run() are also passed to onError.
                e.onError(Exception("result of Runnable is null"))
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<T> {
                    override fun onSubscribe(s: Subscription) {
                        // The request is unbounded, so the single value is delivered without
                        // waiting for further demand.
                        s.request(Long.MAX_VALUE)
                    }

                    override fun onNext(t: T) {
                        runnable.onUI(t)
                    }

                    override fun onError(t: Throwable) {
                        runnable.onError(t)
                    }

                    override fun onComplete() {

                    }
                })
    }
}
