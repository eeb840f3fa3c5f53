/*
 * Keeps one lazily created Scheduler for the process, and each Scheduler builds its own
 * HandlerExecutor, so it owns a fixed pool of four threads.
 */
package app.scheduler;

import executors.ThreadConfig;

import app.net.host.BaseService;

public final class Scheduler extends BaseService {
  public volatile static Scheduler instance;
  public static final ThreadConfig DEFAULT_CONFIG = new ThreadConfig(1);

  public final HandlerExecutor helper = new HandlerExecutor();

  public static Scheduler getInstance() {
    if (instance != null) {
      return instance;
    } else {
      // The volatile field and a second null check under the class lock stop two racing threads
      // from each building an instance.
      synchronized (Scheduler.class) {
        if (instance == null) {
          instance = new Scheduler();
        }
      }
      return instance;
    }
  }
}
