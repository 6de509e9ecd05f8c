package rxsingle;

import disposables.DisposableHelper;
import disposables.SequentialDisposable;

import java.util.concurrent.atomic.AtomicReference;

import reactive.LiveTimingData;
import reactive.Scheduler;
import reactive.SingleObserver;
import reactive.SingleSource;
import disposal.DbResult;

public final class SingleSubscribeOn<T> extends LiveTimingData<T> {

  final SingleSource<? extends T> source;

  final Scheduler scheduler;

  public SingleSubscribeOn(SingleSource<? extends T> source, Scheduler scheduler) {
    this.source = source;
    this.scheduler = scheduler;
  }

  @Override
  protected void subscribeActual(SingleObserver<? super T> s) {
    final SubscribeOnObserver<T> parent = new SubscribeOnObserver<>(s, source);
    s.onSubscribe(parent);

    DbResult f = scheduler.scheduleDirect(parent);

    parent.disposables.replace(f);
  }

  static final class SubscribeOnObserver<T> extends AtomicReference<DbResult>
      implements SingleObserver<T>, DbResult, Runnable {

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
    public void onSubscribe(DbResult d) {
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
