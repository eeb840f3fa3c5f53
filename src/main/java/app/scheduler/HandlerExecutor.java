package app.scheduler;

import compat.HandlerCompat;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import threads.NamedThreadFactory;

import app.net.host.BaseService;

/** Holds a fixed pool of four background threads and a {@link Handler}. */
public final class HandlerExecutor extends BaseService {

  /**
   * Volatile so a value set on one thread is seen by others; the constructor leaves it null.
   */
  public volatile Handler handler;

  public final Object lock = new Object();

  public final ExecutorService executor;

  public static Handler createHandler(Looper looper) {
    if (Build.VERSION.SDK_INT >= 28) {
      return HandlerCompat.createAsync(looper);
    }
    // Async message support was added in API level 28, so the best we can do is reflection if
    // running on an older platform.
    try {
      // Hidden constructor whose boolean marks the handler asynchronous; any reflection failure
      // falls back to an ordinary synchronous Handler.
      Constructor<Handler> constructor =
          Handler.class.getDeclaredConstructor(Looper.class, Handler.Callback.class, boolean.class);
      return constructor.newInstance(looper, null, true);
    } catch (IllegalAccessException
        | InstantiationException
        | NoSuchMethodException
        | InvocationTargetException e) {
      return new Handler(looper);
    }
  }

  public HandlerExecutor() {
    executor = Executors.newFixedThreadPool(4, new NamedThreadFactory(1));
  }
}
