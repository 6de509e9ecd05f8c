/*
 * Wraps a Single so that its success value or error is delivered downstream on a given Scheduler
 * instead of the thread that produced it. subscribeActual subscribes the source with an
 * ObserveOnObserver, which stores the value or error in a field and schedules itself. Its run
 * method then forwards whichever one was stored. The observer's own reference holds first the
 * upstream Disposable and then the scheduled task, so disposing it cancels whichever is current.
 */
package rxsingle;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.Single;
import io.reactivex.Scheduler;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;

/**
 * Asynchronously notifies of the success or failure of an upstream Single on the specified {@link
 * Scheduler}.
 *
 */
public final class SingleObserveOn<T> extends Single<T> {

  final SingleSource<T> source;

  final Scheduler scheduler;

  public SingleObserveOn(SingleSource<T> source, Scheduler scheduler) {
    this.source = source;
    this.scheduler = scheduler;
  }

  @Override
  protected void subscribeActual(SingleObserver<? super T> observer) {
    source.subscribe(new ObserveOnObserver<>(observer, scheduler));
  }

  /**
   * Observe the SingleSource's signals on the given scheduler.
   *
   * @param <T> the value type
   */
  static final class ObserveOnObserver<T> extends AtomicReference<Disposable>
  implements SingleObserver<T>, Disposable, Runnable {

    final SingleObserver<? super T> downstream;

    final Scheduler scheduler;

    T value;
    Throwable error;

    ObserveOnObserver(SingleObserver<? super T> downstream, Scheduler scheduler) {
      this.downstream = downstream;
      this.scheduler = scheduler;
    }

    @Override
    public void onError(Throwable e) {
      // The error is written before scheduling so the scheduled run sees it, and in run a non-null
      // error takes precedence over the value.
      error = e;
      DisposableHelper.replace(this, scheduler.scheduleDirect(this));
    }

    @Override
    public void onSuccess(T value) {
      this.value = value;
      // replace swaps the upstream Disposable for the scheduled task without disposing the
      // upstream, which has already signalled.
      DisposableHelper.replace(this, scheduler.scheduleDirect(this));
    }

    @Override
    public void onSubscribe(Disposable d) {
      // setOnce rejects a second upstream Disposable, so downstream receives onSubscribe only
      // once.
      if (DisposableHelper.setOnce(this, d)) {
        downstream.onSubscribe(this);
      }
    }

    @Override
    public void dispose() {
      DisposableHelper.dispose(this);
    }

    @Override
    public boolean isDisposed() {
      return DisposableHelper.isDisposed(get());
    }

    @Override
    public void run() {
      Throwable e = error;
      if (e != null) {
        downstream.onError(e);
      } else {
        downstream.onSuccess(value);
      }
    }
  }
}
