/*
 * Wraps a Single so that subscribing to its source happens on a given Scheduler. subscribeActual
 * hands the downstream a SubscribeOnObserver first, then schedules that observer, whose run
 * subscribes the source. Signals from the source pass straight through. The observer keeps the
 * upstream Disposable in its own reference and the scheduled task in a SequentialDisposable, and
 * dispose cancels both.
 */
package rxsingle;

import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.disposables.SequentialDisposable;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Single;
import io.reactivex.Scheduler;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;

public final class SingleSubscribeOn<T> extends Single<T> {

  final SingleSource<? extends T> source;

  final Scheduler scheduler;

  public SingleSubscribeOn(SingleSource<? extends T> source, Scheduler scheduler) {
    this.source = source;
    this.scheduler = scheduler;
  }

  @Override
  protected void subscribeActual(SingleObserver<? super T> s) {
    final SubscribeOnObserver<T> parent = new SubscribeOnObserver<>(s, source);
    // Downstream gets onSubscribe before the task is scheduled, so it can dispose before the
    // source is ever subscribed.
    s.onSubscribe(parent);

    Disposable f = scheduler.scheduleDirect(parent);

    // The task is stored after scheduling; if the observer was already disposed, replace disposes
    // the new task at once.
    parent.disposables.replace(f);
  }

  static final class SubscribeOnObserver<T> extends AtomicReference<Disposable>
      implements SingleObserver<T>, Disposable, Runnable {

    final SingleObserver<? super T> downstream;

    final SingleSource<? extends T> source;

    final SequentialDisposable disposables;

    SubscribeOnObserver(SingleObserver<? super T> downstream, SingleSource<? extends T> source) {
      this.downstream = downstream;
      this.source = source;
      this.disposables = new SequentialDisposable();
    }

    @Override
    public void onError(Throwable e) {
      downstream.onError(e);
    }

    @Override
    public void onSuccess(T value) {
      downstream.onSuccess(value);
    }

    @Override
    public void onSubscribe(Disposable d) {
      DisposableHelper.setOnce(this, d);
    }

    @Override
    public void dispose() {
      DisposableHelper.dispose(this);

      disposables.dispose();
    }

    @Override
    public boolean isDisposed() {
      return DisposableHelper.isDisposed(get());
    }

    @Override
    public void run() {
      source.subscribe(this);
    }
  }
}
