/*
 * Declares a task that produces a T, with callbacks for the result and for errors.
 */
package api

interface RxRunnable<T> {

    fun run(): T

    fun onUI(t: T)

    fun onError(error: Throwable)
}
