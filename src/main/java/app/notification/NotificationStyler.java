/*
 * Chooses a notification style from the kind passed at construction, sets it on the
 * Notification.Builder held in the builder argument, and reports a style class name through c().
 */
package app.notification;

import X5.l_2;

import android.app.Notification;

import v.J_2;
import v.x_2;

public final class NotificationStyler extends J_2 {
   public final int kind;

   public NotificationStyler(int kind) {
      super();
      this.kind = kind;
   }

   // Kind 0 applies the media style; any other kind applies the decorated custom view style.
   @Override
   public final void b(l_2 builder) {
      switch(this.kind) {
      case 0:
         ((Notification.Builder)builder.c).setStyle(new Notification.MediaStyle());
         return;
      default:
         ((Notification.Builder)builder.c).setStyle(x_2.a());
         return;
      }
   }

   @Override
   public String c() {
      // Kind 1 reports the decorated custom view style name. Every other kind, 0 included, returns
      // the superclass's value.
      switch(this.kind) {
      case 1:
         return "androidx.core.app.NotificationCompat$DecoratedCustomViewStyle";
      default:
         return super.c();
      }
   }
}
