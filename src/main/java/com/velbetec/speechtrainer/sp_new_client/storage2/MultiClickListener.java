/*
 * Dispatches a click to one of two listeners by how many fingers took part in a touch gesture.
 * Installer.attachTo swaps any click listener on the view for this touch listener. Across the
 * events of one gesture, onTouch records the largest pointer count in maxPointers. On the final up
 * action, listenerForPointers picks the listener from that maximum, and maxPointers is reset to -1
 * for the next gesture.
 */
package com.velbetec.speechtrainer.sp_new_client.storage2;

import android.view.MotionEvent;
import android.view.View;

import app.util.Predicate;

import kotlin.jvm.internal.Intrinsics;

public final class MultiClickListener implements View.OnTouchListener
{
   /**
    * This is the single shared installer, because its private constructor blocks other instances.
    */
   public static final Installer installer = new Installer();
   /**
    * Installs a {@link MultiClickListener} on a view.
    */
   public static final class Installer
   {

      private Installer()
      {

      }

      public final void attachTo(View v, Predicate<View> predicate, int specialClickIndex, View.OnClickListener especialClickListener, View.OnClickListener allOthersClicksListener)
      {
         Intrinsics.checkParameterIsNotNull(v, "v");
         Intrinsics.checkParameterIsNotNull(especialClickListener, "especialClickListener");
         Intrinsics.checkParameterIsNotNull(allOthersClicksListener, "allOthersClicksListener");

         // With the click listener cleared, the performClick call made for each touch event
         // triggers no earlier click listener.
         v.setOnClickListener(null);
         v.setOnTouchListener(new MultiClickListener(predicate, specialClickIndex, especialClickListener, allOthersClicksListener));
      }
   }


   private final Predicate<View> predicate;

   private final int specialClickIndex;

   private final View.OnClickListener especialClickListener;

   private final View.OnClickListener allOthersClickListener;

   /**
    * This is the largest pointer count seen in the current gesture, or -1 before any accepted
    * event.
    */
   private int maxPointers;

   private MultiClickListener(Predicate<View> predicate, int specialClickIndex, View.OnClickListener especialClickListener, View.OnClickListener allOthersClickListener)
   {
      this.predicate = predicate;
      this.specialClickIndex = specialClickIndex;
      this.especialClickListener = especialClickListener;
      this.allOthersClickListener = allOthersClickListener;

      this.maxPointers = -1;
   }

   /**
    * The special listener for exactly specialClickIndex pointers, the other listener for fewer, none otherwise.
    */
   private final View.OnClickListener listenerForPointers(int numOfPointers)
   {
      if (numOfPointers == this.specialClickIndex)
      {
         return this.especialClickListener;
      }

      // With specialClickIndex 3, counts 1 and 2 get the other listener, 3 gets the special one,
      // and 4 or more (or -1) get none.
      return numOfPointers < 0 || this.specialClickIndex <= numOfPointers ? null : this.allOthersClickListener;
   }

   private final boolean isActionUp(MotionEvent event)
   {
      // Action code 1 is MotionEvent.ACTION_UP. A finger lifting while others remain is
      // ACTION_POINTER_UP instead, so it does not end the gesture here.
      return event.getActionMasked() == 1;
   }

   @Override
   public boolean onTouch(View v, MotionEvent event)
   {
      boolean consumed = false;

      // performClick runs for every event with a view, before the predicate or the action is
      // checked.
      if (v != null)
         v.performClick();

      if (event != null && v != null)
      {
         Predicate<View> p = this.predicate;
         // A null predicate accepts every view. A rejected view leaves maxPointers unchanged and
         // the event unconsumed.
         if ((p != null ? p.test(v) : true))
         {
            int pointerCount = event.getPointerCount();
            // Touching with one finger and then two keeps maxPointers at 2, even though the final
            // up event reports one pointer.
            if (pointerCount > this.maxPointers)
            {
               this.maxPointers = pointerCount;
            }

            if (isActionUp(event))
            {
               View.OnClickListener listener = this.listenerForPointers(this.maxPointers);
               if (listener != null)
               {
                  listener.onClick(v);
               }

               // The event counts as consumed only when a listener was found and run.
               this.maxPointers = -1;
               consumed = listener != null;
            }
            else
            {
               consumed = false;
            }
         }
         else
         {
            consumed = false;
         }
      }

      return consumed;
   }
}
